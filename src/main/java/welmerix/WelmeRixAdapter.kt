/*
 * Shows unit rows in a list and passes taps back to the owner. Each row is filled from a UnitModel
 * with its name, its icon and the count of what cameraGroup() returns. A tap on a row hands the
 * model from the row's latest bind to the listener given to the adapter. When the base adapter
 * reports a position change, the number goes to onSelectionChanged, which the owner assigns.
 */
package welmerix

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.rastreasul.rastreasul.R
import common.BaseListAdapter
import common.BindableViewHolder
import common.OnEventClickListener
import common.dimenPx
import databinding.UnitItemBinding
import app.model.UnitModel

class WelmeRixAdapter(private val onItemClickListener: OnEventClickListener<UnitModel>) : BaseListAdapter<WelmeRixAdapter.UnitViewHolder, UnitModel>() {

    /**
     * Starts as a no-op, so position changes reported before the owner assigns it are dropped.
     */
    var onSelectionChanged: (Int) -> (Unit) = { _ -> }

    fun notifyPosition(position: Int) {
        onSelectionChanged(position)
    }

    override fun onPositionChanged(position: Int) {
        notifyPosition(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = UnitItemBinding.inflate(inflater, parent, false)

        return UnitViewHolder(binding, onItemClickListener)
    }

    inner class UnitViewHolder(private val binding: UnitItemBinding, onItemClickListener: OnEventClickListener<UnitModel>?) : RecyclerView.ViewHolder(binding.root), BindableViewHolder<UnitModel> {
        private var unit: UnitModel? = null

        init {
            itemView.setOnClickListener { v -> onItemClick(onItemClickListener, v) }
        }

        private fun onItemClick(listener: OnEventClickListener<UnitModel>?, view: View) {
            // The position argument is fixed at 0 whichever row was tapped, and unit holds the
            // model from this holder's latest bind call.
            listener?.onItemClick(unit!!, view, 0)
        }

        override fun bind(item: UnitModel, position: Int) {
            unit = item
            with(binding) {
                nameTextView.text = item.name
                val iconSrc = item.iconUrl
                val pictureSize = root.context.dimenPx(R.dimen.default_video_unit_list_item_image_size)
                iconImageView.loadIcon(iconSrc, R.drawable.ic_car_default, pictureSize)
                val count = item.cameraGroup()?.count()
                // When cameraGroup() returns null the text is set to empty, so a recycled row does
                // not keep the count of its previous unit.
                countTextView.text = count?.toString() ?: ""
            }
        }
    }

}
