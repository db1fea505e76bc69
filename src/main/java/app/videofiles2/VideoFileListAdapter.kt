/*
 * Selection lives on the VideoFile items themselves in isSelected, so getSelected just filters the
 * current list. The count callback fires after updateItems and after each check-box toggle. Row
 * taps go separately to clickListener together with the position captured at bind time.
 */
package app.videofiles2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.VideoFile
import br.rastreasul.rastreasul.R
import common.OnEventClickListener

/**
 * The unit's video files with a check box each; every change of the selection reports the number
 * of selected files.
 */
class VideoFileListAdapter(
    private val clickListener: OnEventClickListener<VideoFile>,
    private val onSelectionChanged: (Int) -> Unit
) : RecyclerView.Adapter<VideoFileListAdapter.ViewHolder>() {

    private var items: List<VideoFile> = emptyList()

    fun updateItems(list: List<VideoFile>) {
        items = list
        notifyDataSetChanged()
        onSelectionChanged(getSelected().size)
    }

    fun getSelected(): List<VideoFile> = items.filter { it.isSelected }

    /**
     * Item ids are the hash of the name, so two files with the same name get the same id; the ids
     * matter only when stable ids are turned on.
     */
    override fun getItemId(position: Int): Long = items[position].name.hashCode().toLong()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.video_file_row, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position], position)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val selected = view.findViewById<CheckBox>(R.id.fileSelected)!!
        private val name = view.findViewById<TextView>(R.id.fileName)!!

        fun bind(item: VideoFile, position: Int) {
            name.text = item.name.substringAfterLast("/")
            // The listener is detached before isChecked is set, so rebinding a recycled row
            // neither writes a flag onto the item nor reports a count.
            selected.setOnCheckedChangeListener(null)
            selected.isChecked = item.isSelected
            selected.setOnCheckedChangeListener { _, checked ->
                item.isSelected = checked
                onSelectionChanged(getSelected().size)
            }
            // The position passed here is the one from binding and is not re-read when the row is
            // clicked.
            itemView.setOnClickListener { clickListener.onItemClick(item, it, position) }
        }
    }
}
