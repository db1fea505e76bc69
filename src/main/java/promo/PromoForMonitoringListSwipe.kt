/*
 * Plays a one-off swipe hint on a RecyclerView row. After a 500 ms delay it finds the first
 * laid-out row holding the tile view, shows that row's promo text, slides the tile left over 300
 * ms, waits 1500 ms, then slides it back over 300 ms, hides the promo and calls onComplete. Delays
 * run on Dispatchers.Default and all view work is switched to Dispatchers.Main. The promoView and
 * translationDistance fields carry state from show into both animation steps, so the swipes rely
 * on show having set them first.
 */
package promo

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.rastreasul.rastreasul.R
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PromoForMonitoringListSwipe(
    private val coroutineScope: CoroutineScope,
    private val recyclerView: RecyclerView,
    private val tileViewId: Int
) {
    companion object

    private var promoView: TextView? = null
    /**
     * Pixels the tile slides left. For example, the tile reaches translationX -250, or -330 once
     * show has raised this value.
     */
    private var translationDistance = 250f

    fun show(onComplete: () -> Unit) {
        coroutineScope.launch(Dispatchers.Default) {
            delay(500)
            withContext(Dispatchers.Main) {
                try {
                    // The first row that holds a tile (row 0 may be the card promo's header). Rows may
                    // not be laid out yet; then nothing is shown and onComplete is never called.
                    val viewHolder = (0 until recyclerView.childCount).map { recyclerView.getChildViewHolder(recyclerView.getChildAt(it)) }
                        .firstOrNull { it.itemView.findViewById<View>(tileViewId) != null }
                    if (viewHolder != null) {
                        val itemView = viewHolder.itemView
                        // The monitoring list's rows are the unit's tile alone, with no promo text behind it.
                        val promo = itemView.findViewById<TextView>(R.id.promo)
                        promo?.visibility = View.VISIBLE
                        promoView = promo

                        // For any default locale whose language is not "en", the slide grows to
                        // 330 and the promo's width is fixed at 250 pixels. The width only changes
                        // if the row has a promo view.
                        if (Locale.getDefault().language != "en") {
                            translationDistance = 330f
                            promoView?.layoutParams = promoView?.layoutParams?.apply { width = 250 }
                        }
                        // The !! holds because this row was picked for containing tileViewId.
                        val tileView = itemView.findViewById<ViewGroup>(tileViewId)!!

                        swipeLeft(tileView, onComplete)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun cancelLeftSwipe(tileView: ViewGroup, runnable: () -> Unit) {
        coroutineScope.launch(Dispatchers.Default) {
            delay(1500)
            withContext(Dispatchers.Main) {
                // This is the reverse of swipeLeft, running from -translationDistance back to 0 so
                // the tile returns to its resting place.
                val anim = ValueAnimator.ofFloat(0 - translationDistance, 0f)
                anim.duration = 300
                anim.addUpdateListener { valueAnimator ->
                    val value = valueAnimator.animatedValue as Float
                    tileView.translationX = value
                }
                anim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        // The promo is hidden only once the tile has slid back over it.
                        promoView?.visibility = View.GONE
                        runnable()
                    }
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}
                })
                anim.start()
            }
        }
    }

    private fun swipeLeft(tileView: ViewGroup, runnable: () -> Unit) {
        val anim = ValueAnimator.ofFloat(0f, 0 - translationDistance)
        anim.duration = 300
        anim.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            tileView.translationX = value
        }
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // The return slide starts from this end listener. The whole hint therefore takes
                // about 500 + 300 + 1500 + 300 = 2600 ms.
                cancelLeftSwipe(tileView,runnable)
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        anim.start()
    }
}
