package app.tags

import com.google.android.material.color.MaterialColors
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.notifications2.getNotificationTitle
import app.utils.ViewUtils.dpToPx
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.NotificationType
import com.bluelinelabs.conductor.Controller

/**
 * Lists "all tags" and the tags of the files shown. A tap hands the chosen tag (or an empty tag
 * for all) to the listener and closes the picker.
 */
class TagPicker : Controller {

    enum class Mode {
        MODE_FILES
    }

    interface Listener {
        fun filterByTag(tag: String)
    }

    private var listener: Listener? = null
    private var mode: Mode = Mode.MODE_FILES
    private var selectedTag: String? = null
    private var tags: List<String> = emptyList()

    constructor(args: Bundle) : super(args)

    constructor(listener: Listener, mode: Mode, selectedTag: String?, tags: List<String>) : super() {
        this.listener = listener
        this.tags = tags
        this.mode = mode
        this.selectedTag = selectedTag
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val context = container.context
        val tags = listOf("" to context.getString(R.string.all_tags)) + tags.map { it to tagTitle(context, it) }
        return tagList(context, tags, selectedTag ?: "") { onTagClick(it) }
    }

    private fun onTagClick(tag: String) {
        listener?.filterByTag(tag)
        router.popController(this)
    }
}

/** The event types that have a title, as (tag, title) pairs. */
fun eventTags(context: Context): List<Pair<String, String>> =
    NotificationType.values().mapNotNull { type ->
        runCatching { getNotificationTitle(context, type) }.getOrNull()?.let { type.type to it }
    }

/** A tag's title: its event type's title where it names one, else the tag itself. */
fun tagTitle(context: Context, tag: String): String =
    NotificationType.values().firstOrNull { it.type == tag }?.let { runCatching { getNotificationTitle(context, it) }.getOrNull() } ?: tag

/** A scrolling column of tag titles; a tap hands the row's tag to onClick. */
fun tagList(
    context: Context,
    tags: List<Pair<String, String>>,
    selectedTag: String?,
    onClick: (String) -> Unit
): View {
    val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    tags.forEach { (tag, title) ->
        list.addView(TextView(context).apply {
            text = title
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setPadding(dpToPx(16f), dpToPx(12f), dpToPx(16f), dpToPx(12f))
            isSelected = tag == selectedTag
            setOnClickListener { onClick(tag) }
        })
    }
    // Pushed over the screen below, which stays in place: the list has the theme's background.
    return ScrollView(context).apply { addView(list); setBackgroundColor(MaterialColors.getColor(this, android.R.attr.colorBackground)) }
}
