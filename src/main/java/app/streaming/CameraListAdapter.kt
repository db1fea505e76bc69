/*
 * Shows a unit's stream cameras as a list, one StreamingView row per StreamCamera, diffed by
 * StreamCameraDiffCallback. Each bind gives the row's view a fresh GestureDetector whose
 * GestureHandler, holding the bound camera, toggles the stream on a confirmed single tap and asks
 * for full screen on a double tap. Toggle errors go to onStreamError. Full-screen requests go to
 * onFullScreen with the stream link, unit id, camera id and a "camera/unit" label. A row's stream
 * view is released when RecyclerView recycles its holder.
 */
package app.streaming

import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemCameraBinding
import app.model.UnitModel
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.video.StreamCamera
import com.jalberix.bravaro.presentation.support.views.streaming.StreamingView

/**
 * Binds stream cameras of a unit. [onFullScreen] is invoked on a double tap on a [StreamCamera] item,
 * [onStreamError] when the stream of an item reports an error.
 */
class CameraListAdapter(
    private val onStreamError: (error: String) -> Unit,
    val unit: UnitModel,
    private val onFullScreen: (link: String, unitId: Long, chId: Int, name: String) -> Unit
) : ListAdapter<StreamCamera, CameraListAdapter.CameraViewHolder>(StreamCameraDiffCallback<Any>()) {

    override fun onBindViewHolder(holder: CameraViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): CameraViewHolder {
        return CameraViewHolder(
            ItemCameraBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onViewRecycled(holder: CameraViewHolder) {
        super.onViewRecycled(holder)
        // release() runs before the holder is bound to another camera, so it comes after the
        // superclass call and before any later bind on this holder.
        holder.binding.streamView.release()
    }

    /**
     * The [RecyclerView.ViewHolder] of a [StreamCamera] item.
     * @param itemBinding The [ItemCameraBinding] needed for view binding in [StreamCamera] item
     *
     */
    inner class CameraViewHolder(private var itemBinding: ItemCameraBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        /**
         * Exposed so onViewRecycled and GestureHandler can reach streamView without touching the
         * private itemBinding.
         */
        val binding
            get() = itemBinding

        /**
         * Binds the data to the views
         *
         * @param streamCamera the stream camera to bind
         * @param position the position of the stream camera in the adapter
         */
        fun bind(streamCamera: StreamCamera, position: Int) {
            itemBinding.streamView.apply {
                // A new detector is built on every bind so its handler captures the camera now
                // bound; setting the touch listener again replaces the one from the previous bind.
                val gestureDetector = GestureDetector(
                    itemBinding.root.context,
                    GestureHandler(this, streamCamera, this@CameraListAdapter, this@CameraViewHolder)
                )
                setOnTouchListener { v, event -> handleTouch(gestureDetector, v, event) }
                // A blank or whitespace-only name falls back to the cam string plus the id, so
                // camera 3 with name " " shows as "<cam> 3".
                setStreamName(
                    if (!streamCamera.name.isBlank()) streamCamera.name
                    else "${context.getString(R.string.cam)} ${streamCamera.id}"
                )
            }
        }

        private fun handleTouch(
            gestureDetector: GestureDetector,
            view: View,
            event: MotionEvent
        ): Boolean {
            // The detector's result is returned as the listener's result; because onDown returns
            // true, the view keeps getting the rest of each touch sequence.
            return gestureDetector.onTouchEvent(event)
        }

        inner class GestureHandler(
            private val view: StreamingView,
            private val camera: StreamCamera,
            private val adapter: CameraListAdapter,
            private val holder: CameraViewHolder
        ) :
            GestureDetector.SimpleOnGestureListener() {
            /**
             * Returning true here is what lets the detector see the rest of the gesture; with
             * false the later events of the touch would not reach it and no tap callbacks would
             * fire.
             */
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            /**
             * This fires only after the double-tap timeout passes with no second tap, so a double
             * tap never also toggles the stream.
             */
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                view.toggleStream(camera.id, adapter.unit.id) { error ->
                    adapter.onStreamError.invoke(
                        error
                    )
                }
                return super.onSingleTapConfirmed(e)
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                // The same fallback label as in bind, built again here from the holder's context.
                val name =
                    if (!camera.name.isBlank()) camera.name
                    else "${holder.binding.root.context?.getString(R.string.cam)} ${camera.id}"
                // The view is put into LOADING and given the channel id before the full-screen
                // request is handed off.
                holder.binding.streamView.apply {
                    state = StreamingView.StreamingViewState.LOADING
                    chId = camera.id
                }
                // A camera "Front" on unit "Truck 7" yields the label "Front/Truck 7"; a null
                // streamLink is sent as an empty string.
                adapter.onFullScreen(
                    view.streamLink.orEmpty(),
                    adapter.unit.id,
                    camera.id,
                    "$name/${adapter.unit.name}"
                )
                return super.onDoubleTap(e)
            }
        }
    }
}
