package app.promo

import androidx.recyclerview.widget.RecyclerView
import app.databinding.PromoItemBinding

/** The promo card row of a list: its buttons go to the listener. */
class PromoViewHolder(binding: PromoItemBinding, listener: PromoListener) : RecyclerView.ViewHolder(binding.root) {
    init {
        binding.primaryButton.setOnClickListener { listener.onPrimaryAction() }
        binding.secondaryButton.setOnClickListener { listener.onSecondaryAction() }
        binding.closeButton.setOnClickListener { listener.onDismiss() }
    }
}
