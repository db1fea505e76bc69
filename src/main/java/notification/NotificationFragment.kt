/*
 * Shows one notification on its own screen. The unit name, notification name, message, time and
 * icon URL come in through the constructor and are also copied into args, so the Bundle
 * constructor can rebuild the fragment from them. onCreateView binds these values to the layout
 * and wires the toolbar back button and the copy gestures. A long press on the title copies at
 * once. A long press on the message only sets a shared flag, and the copy happens when the finger
 * is lifted.
 */
package notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.databinding.NotificationBinding
import app.ui2.BaseViewStateFragment
import app.util.setupLinks
import kotlin.jvm.internal.Ref

class NotificationFragment(
    private val unitName: String?,
    private val notificationName: String?,
    private val text: String?,
    private val formattedTime: String?,
    private var iconUrl: String?
) : BaseViewStateFragment<NotificationView, NotificationPresenter, NotificationViewState>(), NotificationView {

    /**
     * Each value is stored under the same key that the Bundle constructor reads, so both sides
     * must keep these key strings in step.
     */
    init {
        args.putString("unitName", unitName)
        args.putString("notificationName", notificationName)
        args.putString("text", text)
        args.putString("formattedTime", formattedTime)
        args.putString("iconUrl", iconUrl)
    }

    constructor(args: Bundle) :
            this(
                args.getString("unitName"),
                args.getString("notificationName"),
                args.getString("text"),
                args.getString("formattedTime"),
                args.getString("iconUrl")
            )

    private lateinit var binding: NotificationBinding

    private inner class NotificationTouchListener(private val isLongClick: Ref.BooleanRef) :
        View.OnTouchListener {

        /**
         * A finger lift after a long press copies the text and consumes the event, then clears the
         * flag. A new press also clears the flag, so it never carries over from an earlier
         * gesture. All other events go to the view's normal touch handling.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean =
            if (event.action == MotionEvent.ACTION_UP && isLongClick.element) {
                copyToClipboard(text, notificationName)
                isLongClick.element = false
                true
            } else {
                if (event.action == MotionEvent.ACTION_DOWN)
                    isLongClick.element = false
                v.onTouchEvent(event)
            }
    }

    private fun onNavigationClick(view: View) {
        activity?.onBackPressed()
    }

    private fun onTitleLongClick(view: View): Boolean {
        copyToClipboard(text, notificationName)
        return true
    }

    /**
     * Returning false marks the long click as not consumed.
     */
    private fun onMessageLongClick(isLongClick: Ref.BooleanRef, view: View): Boolean {
        isLongClick.element = true
        return false
    }

    override fun createPresenter(): NotificationPresenter {
        return services.notificationPresenter()
    }

    override fun createViewState(): NotificationViewState {
        return NotificationViewState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        binding = NotificationBinding.inflate(inflater, container, false)

        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick)
        binding.messageTextView.text = text
        binding.timeTextView.text = formattedTime
        binding.notificationNameTextView.text = notificationName
        binding.unitNameTextView.text = unitName
        binding.iconView.setIconUrl(iconUrl)

        setupLinks(binding.messageTextView)
        binding.toolbar.title = notificationName
        binding.titleView.setOnLongClickListener(this::onTitleLongClick)
        // A single flag object is shared by the message view's long-click listener and its touch
        // listener.
        val isLongClick = Ref.BooleanRef()
        binding.messageTextView.setOnLongClickListener { onMessageLongClick(isLongClick, it) }
        binding.messageTextView.setOnTouchListener(NotificationTouchListener(isLongClick))

        return binding.root
    }

    override fun onDestroyView(view: View) {}

    override fun dismiss() {
        router.popController(this)
    }

}
