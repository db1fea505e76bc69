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
import d6.e_2
import d6.f_2
import d6.k_2
import databinding.NotificationDetailBinding
import extensions.ViewUtils
import marker.EventMarker
import nt.s_2

class NotificationDetailController(
  private val unitId: Long,
  private val unitName: String?,
  private val lat: Double,
  private val lon: Double,
  private val notificationName: String?,
  private val text: String?,
  private val formattedTime: String?,
  private val iconUrl: String?
) : BaseViewStateFragment<NotificationView, Any, NotificationDetailPresenter>(),
  NotificationView, MapCallbacks, UnitClickListener, MapListener {
  /**
   * Writes every constructor argument into h4() under the keys the Bundle constructor reads back,
   * so the two must change together.
   */
  init {
    h4().run {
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

  private var isShortText = false

  @SuppressLint("ClickableViewAccessibility")
  override fun R4(
    inflater: LayoutInflater,
    container: ViewGroup,
    bundle: Bundle?
  ): View {
    binding = NotificationDetailBinding.inflate(inflater, container, false)

    binding.toolbar.setNavigationOnClickListener { f4()?.onBackPressed() }

    binding.messageTextView.text = text
    binding.timeView.text = formattedTime
    binding.nameView.text = notificationName
    binding.unitNameView.text = unitName
    binding.iconView.setIconUrl(iconUrl)

    binding.toolbar.title = notificationName

    ViewUtils.enableTextSelection(binding.messageTextView)

    // lineCount is only known after layout, hence post. Three lines or fewer hide the handle and
    // make onSlide skip the scrim.
    binding.messageTextView.post {
      if (binding.messageTextView.lineCount <= 3) {
        ViewUtils.hideView(binding.handle)
        isShortText = true
      } else {
        isShortText = false
      }
    }

    val fragmentBuilder = j4(binding.mapContainer).d0(false)

    // Attaches the base map only once; on recreation the one already tagged "BASE_MAP1" is reused,
    // and the lookup below depends on that tag.
    if (!fragmentBuilder.v()) {
      fragmentBuilder.e0(
        k_2.a(BaseMapController(true))
          .k("BASE_MAP1")
      )
    }

    notificationMapController = fragmentBuilder.m("BASE_MAP1") as BaseMapController
    notificationMapController.apply {
      setUnitClickListener(this@NotificationDetailController)
      setMapReadyListener(this@NotificationDetailController)
    }

    binding.bottomSheet.setOnClickListener {
      notificationMarker?.apply {
        notificationMapController.centerOnMarker(this)
      }
    }

    // A long press on the message returns false so text selection still runs, but it flags the
    // gesture so the next ACTION_UP copies instead. ACTION_DOWN clears a stale flag.
    var isLongClick = false

    binding.bottomSheet.setOnLongClickListener {
      copyToClipboard(text, notificationName)
      true
    }

    binding.messageTextView.setOnLongClickListener {
      isLongClick = true
      false
    }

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

    binding.scrim.setOnClickListener {
      val behavior = BottomSheetBehavior.from(binding.bottomSheet)
      behavior.X0(BottomSheetBehavior.STATE_COLLAPSED)
    }

    val behavior = BottomSheetBehavior.from(binding.bottomSheet)
    behavior.J0(object : BottomSheetBehavior.BottomSheetCallback() {
      override fun onStateChanged(bottomSheet: View, newState: Int) = Unit

      override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // With short text the scrim is never shown.
        if (hasShortText()) {
          return
        }

        binding.scrim.run {
          // Alpha follows the slide: 0 hides the scrim, and 0.5 shows it half transparent.
          if (slideOffset == 0f) ViewUtils.setHidden(this)
          else {
            ViewUtils.showView(this)
            alpha = slideOffset
          }
        }
      }
    })

    return binding.root
  }

  override fun onMapReady() {
    notificationMapController.apply {
      setPadding(0, 0, 0, ViewUtils.dpToPx(152f))
      setBuildingsVisible(true)
      setAddressVisible(false)
      setTopControlsVisible(true)
    }

    // The marker may be null. It is stored anyway, so bottom-sheet clicks then do nothing.
    notificationMapController.createTripMarker(UnitEvent(from = Point(-1, lat, lon), type = 4)).also {
      notificationMarker = it
      it?.also {
        notificationMapController.run {
          replaceEventMarker(it)
          centerOnMarker(it)
        }
      }
    }

    // Ends the loading that began with the push-enter change.
    setLoading(false)
  }

  fun setLoading(isLoading: Boolean) {
    ViewUtils.setViewsVisible(isLoading, binding.progressBar)
  }

  override fun onUnitClick(unitId: Long?, unitName: String) = Unit

  override fun showContent() = Unit

  override fun createPresenter(): NotificationDetailPresenter {
    return NotificationDetailPresenter()
  }

  override fun onMapClick() = Unit

  override fun K4(changeHandler: e_2, changeType: f_2) {
    super.K4(changeHandler, changeType)
    // Loading is shown only on a push enter and lasts until the map is ready.
    if (changeType == f_2.PUSH_ENTER) {
      setLoading(true)
    }
  }

  override fun setNetworkAvailable(available: Boolean) {
    // Returns before binding is touched when x4() is null.
    if (x4() == null) {
      return
    }

    val builder = j4(binding.mapContainer)

    // Only the last child controller of the map container gets the network state, and only if it
    // implements NetworkStateView.
    if (builder.i().isNotEmpty()) {
      val last = s_2.q0(builder.i())
      if (last?.a() is NetworkStateView) {
        val controller = s_2.q0(builder.i()).a()
        (controller as NetworkStateView).setNetworkAvailable(available)
      }
    }
  }

  override fun createViewState(): NotificationDetailViewState? {
    return services.notificationDetailViewState()
  }

  override fun setData(data: Any?) = Unit

  fun hasShortText() = isShortText

  /**
   * Reads the keys written in init. Missing keys give 0, 0.0 or null.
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
