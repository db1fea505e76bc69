/*
 * Shows a geofence's description read-only, as HTML in a web view or as plain text, and lets the
 * user switch to editing it. Both constructors route every setting through the setters, which copy
 * it into args so the Bundle constructor can rebuild the same screen. On done, text for a known
 * geofence or group goes to the presenter, which calls back showUpdateSuccess or showUpdateError.
 * Otherwise the text goes to the target controller's DescriptionCallback. A successful save, a
 * failed save and a callback hand-off each end by popping this controller.
 */
package app.geofence.presenter

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.databinding.GeoFenceDescriptionBinding
import app.ui2.BaseFragment
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.presentation.MainActivity

class GeoFenceDescriptionFragment<T> : BaseFragment<DescriptionView, DescriptionPresenter>,
    DescriptionView where T : Controller, T : GeoFenceDescriptionFragment.DescriptionCallback {

    private var geoFenceName: String = ""

    private var description: String = ""
    /**
     * True only when editing was requested and canMode allowed it; it decides whether the done
     * button edits or saves.
     */
    private var editMode: Boolean = false

    /**
     * A save through the presenter needs both ids to be non-null; otherwise the edited text is
     * handed to the target controller.
     */
    private var geoFenceResourceId: Long? = null
    private var geoFenceId: Long? = null
    /**
     * When this is false, setEditMode masks every request, so editMode stays false and the edit
     * button is not shown.
     */
    private var canMode: Boolean = true

    private var isGroup: Boolean = true

    private lateinit var binding: GeoFenceDescriptionBinding

    /**
     * canMode is set before editMode because setEditMode reads it; the optional controller becomes
     * the target that receives the text when no ids are given.
     */
    constructor(
        geoFenceName: String,
        description: String,
        materController: T?,
        editMode: Boolean = false,
        geoFenceResourceId:Long? = null,
        geoFenceId:Long? = null,
        canMode:Boolean = true,
        isGroup:Boolean = false
    ) : super() {
        setGeoFenceName(geoFenceName)
        setDescription(description)
        setCanMode(canMode)
        setEditMode(editMode)
        setGeoFenceResourceId(geoFenceResourceId)
        setGeoFenceId(geoFenceId)
        setIsGroup(isGroup)
        materController?.let { targetController = it }
    }

    /**
     * Rebuilds the screen from saved args. The getLong default of -1 stands for an id that was
     * never stored, because the setters skip null ids.
     */
    constructor(args: Bundle) : super(args) {
        setDescription(args.getString(DESCRIPTION) ?: "")
        setGeoFenceName(args.getString(GEO_FENCE_NAME) ?: "")
        setCanMode(args.getBoolean(CAN_MODE))
        setEditMode(args.getBoolean(EDIT_MODE))
        setGeoFenceResourceId(args.getLong(GEO_FENCE_RESOURCE_ID, -1))
        setGeoFenceId(args.getLong(GEO_FENCE_ID, -1))
        setIsGroup(args.getBoolean(IS_GROUP))

        // Example: if both ids were null at creation, neither key exists, both read as -1, and
        // both are reset to null. If only one key is missing, its -1 is kept.
        if (geoFenceResourceId == -1L && geoFenceId == -1L) {//no params
            setGeoFenceResourceId(null)
            setGeoFenceId(null)
        }
    }


    private fun setCanMode(canMode:Boolean) {
        this.canMode = canMode
        args.putBoolean(CAN_MODE, canMode)
    }


    private fun setDescription(description: String) {
        this.description = description
        args.putString(DESCRIPTION, this.description)
    }

    private fun setGeoFenceName(geoFenceName: String) {
        this.geoFenceName = geoFenceName
        args.putString(GEO_FENCE_NAME, this.geoFenceName)
    }

    private fun setEditMode(editMode: Boolean) {
        // Stores the request masked by canMode: editMode true with canMode false gives false. The
        // args keep the unmasked request, which the Bundle constructor masks again.
        this.editMode = editMode && canMode

        args.putBoolean(EDIT_MODE, editMode)
    }

    private fun setGeoFenceId(geoFenceId: Long?) {
        this.geoFenceId = geoFenceId
        // Null ids are not written, which is why the Bundle constructor reads a missing key as -1.
        if (this.geoFenceId != null) {
            args.putLong(GEO_FENCE_ID, this.geoFenceId!!)
        }
    }

    private fun setIsGroup(isGroup: Boolean) {
        this.isGroup = isGroup
        args.putBoolean(IS_GROUP, isGroup)
    }

    private fun setGeoFenceResourceId(geoFenceResourceId: Long?) {
        this.geoFenceResourceId = geoFenceResourceId
        if (this.geoFenceResourceId != null) {
            args.putLong(
                GEO_FENCE_RESOURCE_ID,
                this.geoFenceResourceId!!
            )
        }
    }

    override fun onViewCreated(view: View) = Unit

    override fun setNetworkAvailable(value: Boolean) = Unit

    override fun createPresenter(): DescriptionPresenter = services.descriptionPresenter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        binding = GeoFenceDescriptionBinding.inflate(inflater, container, false)

        // When only viewing, text containing both '<' and '>' is treated as HTML: "<b>Gate</b>"
        // goes to the web view, while "plain" stays in the text view.
        if (!editMode && description.contains("<") && description.contains(">")) {
            binding.descriptionWebView.loadData(description, "text/html", "UTF-8")
            ViewUtils.hide(binding.descriptionTextView)
            ViewUtils.show(binding.descriptionWebView)
        } else {
            binding.descriptionTextView.setText(description)
            ViewUtils.show(binding.descriptionTextView)
            ViewUtils.enableEditing(binding.descriptionTextView)
            ViewUtils.hide(binding.descriptionWebView)
        }

        binding.toolbar.title = geoFenceName
        binding.toolbar.setNavigationOnClickListener(this::onBackClicked)


        if (editMode) {
            showEditMode()
        } else {
            // In read-only mode the text view cannot take focus, and the done button shows the
            // edit icon only when editing is allowed.
            binding.descriptionTextView.isFocusable = false
            if (canMode) {
                binding.doneImageButton.setImageDrawable(
                    resources!!.getDrawable(
                        R.drawable.ic_edit,
                        null
                    )
                )
                ViewUtils.show(binding.doneImageButton)
            }
        }

        binding.doneImageButton.setOnClickListener(this::onDoneClicked)

        // Runs on every touch of the description before the view's own handling.
        binding.descriptionTextView.setOnTouchListener { view, motionEvent ->
            onDescriptionTouch(
                view,
                motionEvent
            )
        }
        binding.descriptionTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The done button is visible only while the text differs from the original
            // description; typing back the original text hides it again.
            override fun afterTextChanged(s: Editable?) {
                val hasChanges = s != null && s.toString() != description
                ViewUtils.setVisible(hasChanges, binding.doneImageButton)
            }
        })



        return binding.root
    }

    private fun onDescriptionTouch(view: View, event: MotionEvent): Boolean {
        // Stops the parent from taking over this touch sequence so gestures stay with the text
        // view; returning false keeps the text view's normal touch handling.
        view.parent.requestDisallowInterceptTouchEvent(true)
        return false
    }

    /**
     * One button serves as both edit and done: outside edit mode it switches to editing, and in
     * edit mode it saves the text or hands it back.
     */
    private fun onDoneClicked(view: View) {
        if (editMode) {
            if (activity != null) ViewUtils.hideKeyboard(activity!!)

            if (geoFenceResourceId != null && geoFenceId != null) {
                // isGroup selects the group use case; either path ends in showUpdateSuccess or
                // showUpdateError.
                if (isGroup) {
                    presenter.updateGroupDescription(geoFenceResourceId!!,geoFenceId!!,binding.descriptionTextView.text.toString())
                } else {
                    presenter.updateDescription(geoFenceResourceId!!,geoFenceId!!,binding.descriptionTextView.text.toString())
                }
            } else {
                // hand the edited text back to the caller and close this screen
                val descriptionCallback = targetController as? DescriptionCallback
                descriptionCallback?.onDescriptionChanged(binding.descriptionTextView.text.toString())
                router.popController(this)
            }

        } else {
            showEditMode()
        }
    }

    /**
     * Replaces the web view with the editable text view, resets its text to the original
     * description, and shows the keyboard.
     */
    private fun showEditMode() {
        setEditMode(true)
        ViewUtils.show(binding.descriptionTextView)
        ViewUtils.hide(binding.descriptionWebView)
        binding.descriptionTextView.setText(description)
        binding.descriptionTextView.isFocusableInTouchMode = true

        ViewUtils.showKeyboard(binding.descriptionTextView)
        // Posted so the cursor moves after the queued view work and lands at the end of the text.
        binding.descriptionTextView.post { moveCursorToEnd() }

        // actually done btn
        binding.doneImageButton.setImageDrawable(resources!!.getDrawable(R.drawable.ic_done, null))
        // The button stays hidden until the text watcher sees a change.
        ViewUtils.hide(binding.doneImageButton)
    }

    private fun moveCursorToEnd() {
        binding.descriptionTextView.setSelection(binding.descriptionTextView.text.length)
    }

    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }

    /**
     * The screen closes only from the message's callback, on success and on error alike.
     */
    override fun showUpdateSuccess() {
        (activity!! as MainActivity).showSuccessMessageWithCallback(
            resources!!.getString(R.string.description_updated_successfully)
        ) { router.popController(this) }
    }

    override fun showUpdateError() {
        (activity!! as MainActivity).showCriticalMessage(
            resources!!.getString(
                R.string.description_update_error
            )
        ) { router.popController(this) }
    }

    interface DescriptionCallback {
        fun onDescriptionChanged(description: String)
    }

    /**
     * Bundle keys for the args that the setters write and the Bundle constructor reads.
     */
    companion object {
        private const val DESCRIPTION = ".description"
        private const val GEO_FENCE_NAME = ".geo_fence_name"
        private const val EDIT_MODE = ".edit_mode"
        private const val GEO_FENCE_RESOURCE_ID = ".geo_fence_resource_id"
        private const val GEO_FENCE_ID = ".geo_fence_id"
        private const val CAN_MODE = ".can_mode"
        private const val IS_GROUP = ".arg_is_group"
    }
}
