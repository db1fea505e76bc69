/*
 * Shows the detail of one notification. It fills the text views from the constructor values and
 * hosts a child map controller in the map container. Once the map reports ready, it places one
 * event marker at lat/lon and focuses on it. A bottom sheet holds the message: tapping the sheet
 * refocuses the marker, a long press copies the text and name, and sliding it fades a scrim unless
 * the message fits in three lines. A spinner is shown on push-enter and hidden in onMapReady.
 */
package app.notification.detail

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.tracking.BaseMapController
import app.tracking.MapCallbacks
import app.tracking.MapListener
import app.tracking.UnitClickListener
import app.ui2.BaseViewStateFragment
import app.ui2.NetworkStateView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jalberix.bravaro.domain.entities.Point
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.bluelinelabs.conductor.RouterTransaction
import databinding.NotificationDetailBinding
import app.utils.ViewUtils
import mapobjects.EventMarker

class NotificationDetailController(
  private val unitId: Long,
  private val unitName: String?,
  private val lat: Double,
  private val lon: Double,
  private val notificationName: String?,
  private val text: String?,
  private val formattedTime: String?,
  private val iconUrl: String?
) : BaseViewStateFragment<NotificationView, NotificationDetailViewState, NotificationDetailPresenter>(),
  NotificationView, MapCallbacks, UnitClickListener, MapListener {
  /**
   * Writes every constructor argument into args under the keys the Bundle constructor reads back,
   * so the two must change together.
   */
  init {
    args.run {
      putLong("UnitId", unitId)
      putString("UnitName", unitName)
      putDouble("lat", lat)
      putDouble("lon", lon)
      putString("notificationName", notificationName)
      putString("text", text)
      putString("formattedTime", formattedTime)
      putString("iconUrl", iconUrl)
    }
  }

  private lateinit var binding: NotificationDetailBinding
  private lateinit var notificationMapController: BaseMapController
  private var notificationMarker: EventMarker? = null

  /**
   * Stays false until the posted line-count check runs. Until then, onSlide still fades the scrim.
   */
  private var isShortText = false

  @SuppressLint("ClickableViewAccessibility")
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup,
    bundle: Bundle?
  ): View {
    binding = NotificationDetailBinding.inflate(inflater, container, false)

    binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

    binding.messageTextView.text = text
    binding.timeView.text = formattedTime
    binding.nameView.text = notificationName
    binding.unitNameView.text = unitName
    binding.iconView.setIconUrl(iconUrl)

    binding.toolbar.title = notificationName

    binding.messageTextView.setTextIsSelectable(true)

    // lineCount is only known after layout, so the check is posted. A message of 3 lines or fewer
    // hides the drag handle and makes onSlide skip the scrim.
    binding.messageTextView.post {
      if (binding.messageTextView.lineCount <= 3) {
        ViewUtils.hide(binding.handle)
        isShortText = true
      } else {
        isShortText = false
      }
    }

    // With setPopsLastView(false), this child router does not pop its last controller on back, so
    // the map root stays.
    val fragmentBuilder = getChildRouter(binding.mapContainer).setPopsLastView(false)

    // The child router can already hold the map when the view is recreated. In that case the root
    // is not set again, and the existing controller is reused.
    if (!fragmentBuilder.hasRootController()) {
      fragmentBuilder.setRoot(
        RouterTransaction.with(BaseMapController(true))
          .tag("BASE_MAP1")
      )
    }

    // The lookup by the same tag covers both cases, the new root and the reused one. Both
    // listeners are attached again on every onCreateView.
    notificationMapController = fragmentBuilder.getControllerWithTag("BASE_MAP1") as BaseMapController
    notificationMapController.apply {
      setUnitClickListener(this@NotificationDetailController)
      setMapReadyListener(this@NotificationDetailController)
    }

    // Does nothing until onMapReady has stored a non-null marker.
    binding.bottomSheet.setOnClickListener {
      notificationMarker?.apply {
        notificationMapController.focusOnTrack(this)
      }
    }

    // Shared by the two listeners below. The long-click listener sets it and returns false, so the
    // text view still handles selection. The touch listener then copies on the next ACTION_UP.
    var isLongClick = false

    binding.bottomSheet.setOnLongClickListener {
      copyToClipboard(text, notificationName)
      true
    }

    binding.messageTextView.setOnLongClickListener {
      isLongClick = true
      false
    }

    // Each ACTION_DOWN clears the flag, so a copy happens only when a long press is released. That
    // ACTION_UP is consumed, and every other event goes to the view's own onTouchEvent.
    binding.messageTextView.setOnTouchListener(object : View.OnTouchListener {
      @SuppressLint("ClickableViewAccessibility")
      override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && isLongClick) {
          copyToClipboard(text, notificationName)
          isLongClick = false
          return true
        } else if (event.action == MotionEvent.ACTION_DOWN) {
          isLongClick = false
        }
        return v.onTouchEvent(event)
      }
    })

    // Collapsing the sheet brings slideOffset to 0, and onSlide then hides the scrim.
    binding.scrim.setOnClickListener {
      val behavior = BottomSheetBehavior.from(binding.bottomSheet)
      behavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    val behavior = BottomSheetBehavior.from(binding.bottomSheet)
    behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
      override fun onStateChanged(bottomSheet: View, newState: Int) = Unit

      // The scrim alpha follows the slide offset: at offset 0.5 the scrim is shown with alpha 0.5,
      // and at 0 it is hidden.
      override fun onSlide(bottomSheet: View, slideOffset: Float) {
        if (hasShortText()) {
          return
        }

        binding.scrim.run {
          if (slideOffset == 0f) ViewUtils.hide(this)
          else {
            ViewUtils.show(this)
            alpha = slideOffset
          }
        }
      }
    })

    return binding.root
  }

  override fun onMapReady() {
    notificationMapController.apply {
      setMapPadding(0, 0, 0, ViewUtils.dpToPx(152f))
      setLocationButtonVisible(true)
      setAddressVisible(false)
      setTopControlsVisible(true)
    }

    // Builds an event at the notification's coordinates and asks the map for a marker. If the
    // result is null, no track is shown or focused, and the sheet tap does nothing.
    notificationMapController.createTripMarker(UnitEvent(from = Point(-1, lat, lon), type = 4)).also {
      notificationMarker = it
      it?.also {
        notificationMapController.run {
          showTrack(it)
          focusOnTrack(it)
        }
      }
    }

    // Hides the spinner shown on push-enter, whether or not a marker was created.
    setLoading(false)
  }

  override fun onAttach(view: View) {
    super.onAttach(view)
    // The map is forced visible while it is not ready yet, so that it loads its settings.
    view.post { if (!notificationMapController.isMapLoaded) notificationMapController.onSetVisible(true) }
  }

  /**
   * Reads binding, so it must not run before onCreateView has set it.
   */
  fun setLoading(isLoading: Boolean) {
    ViewUtils.setVisible(isLoading, binding.progressBar)
  }

  override fun onUnitClick(unitId: Long?, unitName: String) = Unit

  override fun showContent() = Unit

  override fun createPresenter(): NotificationDetailViewState {
    return services.notificationDetailViewState()
  }

  override fun onMapClick() = Unit

  override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
    super.onChangeStarted(changeHandler, changeType)
    // Only a push-enter shows the spinner. Other change types leave it as it is.
    if (changeType == ControllerChangeType.PUSH_ENTER) {
      setLoading(true)
    }
  }

  override fun setNetworkAvailable(available: Boolean) {
    // Returns before binding is touched when view is null.
    if (view == null) {
      return
    }

    // Only the top controller of the map container's backstack gets the availability, and only if
    // it implements NetworkStateView. In every other case the call is dropped.
    val builder = getChildRouter(binding.mapContainer)

    if (builder.backstack.isNotEmpty()) {
      val last = builder.backstack.lastOrNull()
      if (last?.controller is NetworkStateView) {
        val controller = builder.backstack.last().controller
        (controller as NetworkStateView).setNetworkAvailable(available)
      }
    }
  }

  override fun createViewState(): NotificationDetailPresenter {
    return NotificationDetailPresenter()
  }

  fun setData(data: Any?) = Unit

  fun hasShortText() = isShortText

  /**
   * Rebuilds the controller from the keys written in init. A missing key gives 0 for the long and
   * the doubles, and null for the strings.
   */
  constructor(args: Bundle) : this(
    args.getLong("UnitId"),
    args.getString("UnitName"),
    args.getDouble("lat"),
    args.getDouble("lon"),
    args.getString("notificationName"),
    args.getString("text"),
    args.getString("formattedTime"),
    args.getString("iconUrl")
  )
}
