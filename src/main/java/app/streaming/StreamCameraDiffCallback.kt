package app.streaming

import androidx.recyclerview.widget.DiffUtil
import com.jalberix.bravaro.domain.entities.video.StreamCamera

/**
 * Just a utility class used by [CameraListAdapter] (through [androidx.recyclerview.widget.ListAdapter])
 * for comparing [StreamCamera] items when they are updated.
 */
class StreamCameraDiffCallback<T> : DiffUtil.ItemCallback<StreamCamera>() {

    /**
     * Compares two [StreamCamera] items by matching their id and visibility state
     */
    override fun areItemsTheSame(oldItem: StreamCamera, newItem: StreamCamera) =
        oldItem.id == newItem.id && oldItem.isVisible == newItem.isVisible

    /**
     * Compares two [StreamCamera] items by matching their id, visibility state and their name
     */
    override fun areContentsTheSame(oldItem: StreamCamera, newItem: StreamCamera) =
        oldItem.id == newItem.id && oldItem.isVisible == newItem.isVisible &&
                oldItem.name == newItem.name
}
