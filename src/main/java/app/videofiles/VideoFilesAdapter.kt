/*
 * Shows one streaming video view per file of a unit, prepares each stream on bind and tells the
 * host which channel to start from once every file has reported. Each bind installs a double-tap
 * handler that switches the view to loading and hands the file to the full-screen callback. It
 * also names the stream after the unit's matching camera. Prepare results, with errors counted as
 * position 0, go to onPrepared, which keeps one entry per channel. setFiles clears those entries
 * along with the list, so a new set starts from none, and recycled views release their player.
 */
package app.videofiles

import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.rastreasul.rastreasul.R
import app.model.UnitModel
import app.model.VideoFilesModel
import com.jalberix.bravaro.presentation.support.views.videofiles.VideoFilesView
import app.utils.ViewUtils
import databinding.VideoFilesItemBinding

class VideoFilesAdapter(
    val unit: UnitModel,
    private val onFullScreen: (VideoFilesModel) -> Unit,
    private val onVideoPrepared: (chId: Int, seekPosition: Long) -> Unit,
    private val onStreamError: (message: String) -> Unit
) :
    RecyclerView.Adapter<VideoFilesAdapter.ViewHolder>() {

    private val files: MutableList<VideoFilesModel> = mutableListOf()

    /**
     * Holds one chId-to-seek-position pair per chId, from its latest prepare callback. Its size is
     * compared with files.size to tell when all files are prepared.
     */
    private val seekPositions: MutableList<Pair<Int, Int>> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            VideoFilesItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(files[position], position)
    }

    /**
     * Frees the player held by the view before the holder is reused for another file.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.binding.videoFilesView.release()
    }

    fun setFiles(list: List<VideoFilesModel>) {
        seekPositions.clear()
        files.clear()
        files.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = files.size

    inner class ViewHolder(itemBinding: VideoFilesItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        /**
         * Kept as a field so that onViewRecycled can reach the video view.
         */
        val binding: VideoFilesItemBinding = itemBinding

        fun stop() {
            binding.videoFilesView.pauseVideo()
        }

        fun play(obj: VideoFilesModel) {
            // Stream failures are passed through to the adapter's onStreamError callback.
            binding.videoFilesView.play(
                chId = obj.chId,
                streamLink = obj.url
            ) { onStreamError(it) }
        }

        fun seek(
            position: Int, seekValue: Int,
            onSeekComplete: (seekValue: Int) -> Unit
        ) {
            // The completion callback ignores anything the view reports and passes back the
            // caller's seekValue instead.
            binding.videoFilesView.seekTo(
                position = position, onSeekComplete = {
                    onSeekComplete(seekValue)
                }
            )
        }

        fun reset() {
            // Pauses first, then seeks with a no-op completion, so nothing is reported back.
            stop()
            seek(1, -1, {})
        }

        fun bind(videoFilesModel: VideoFilesModel, position: Int) {
            val detector =
                GestureDetector(binding.root.context, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                        return super.onSingleTapConfirmed(e)
                    }

                    // Returning true claims the gesture at ACTION_DOWN, so the view keeps getting
                    // the later events the detector needs to recognise a double tap.
                    override fun onDown(e: MotionEvent): Boolean {
                        return true
                    }

                    override fun onDoubleTap(e: MotionEvent): Boolean {
                        binding.videoFilesView.state = VideoFilesView.PlaybackState.LOADING
                        binding.videoFilesView.chId = videoFilesModel.chId
                        onFullScreen(videoFilesModel)
                        return super.onDoubleTap(e)
                    }

                })
            binding.videoFilesView.setOnTouchListener { _, event ->
                detector.onTouchEvent(event)
            }
            // Uses the display name of the unit camera whose id equals chId. With no camera group
            // or no match, it falls back to the cam string plus the channel, so chId 3 gives that
            // string followed by " 3".
            binding.videoFilesView.setStreamName(
                unit.cameraGroup?.cameras?.find { c -> c.id == videoFilesModel.chId }
                    ?.displayName(context = binding.videoFilesView.context)
                    ?: (binding.videoFilesView.context.getString(R.string.cam) + " ${videoFilesModel.chId}")
            )
            // Both outcomes paint the view black and report to onPrepared. An error reports
            // position 0, so a failed stream still counts towards the all-prepared check.
            binding.videoFilesView.prepareStream(
                link = videoFilesModel.url,
                onPrepared = {
                    binding.videoFilesView.setBackgroundColor(
                        ViewUtils.getColor(
                            binding.videoFilesView.context,
                            R.color.black
                        )
                    )
                    onPrepared(videoFilesModel.chId, it)
                },
                onVideoError = {
                    binding.videoFilesView.setBackgroundColor(
                        ViewUtils.getColor(
                            binding.videoFilesView.context,
                            R.color.black
                        )
                    )
                    onPrepared(videoFilesModel.chId, 0)
                }
            )
        }
    }

    /**
     * Replaces any earlier pair for channel i. Once the pair count equals the file count, it
     * reports the pair with the largest position. For example, with two files, (1, 500) then (2,
     * 1200) gives onVideoPrepared(2, 1200L), and a later (1, 1500) reports again with channel 1.
     */
    private fun onPrepared(i: Int, it: Int) {
        seekPositions.removeAll { p -> p.first == i }
        seekPositions.add(i to it)
        if (seekPositions.size == files.size) {
            val q =
                seekPositions.sortedByDescending { s -> s.second }
                    .first()
            onVideoPrepared(q.first, q.second.toLong())
        }
    }
}
