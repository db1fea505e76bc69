/*
 * Shows one FAQ entry built in code. newInstance stores the item in the fragment's arguments, and
 * onCreateView reads it back and lays out the question above the answer in a scrollable column.
 */
package faq.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import model.FaqItem

/** One FAQ entry: the question above its answer. */
class FaqDetailsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // A missing argument, or one that is not a FaqItem, yields null. Both texts then show
        // empty instead of failing.
        val faq = arguments?.getSerializable(ARG_FAQ) as? FaqItem
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // These padding values are raw pixels, not dp.
            setPadding(32, 24, 32, 24)
            addView(TextView(context).apply { text = faq?.question.orEmpty() })
            addView(TextView(context).apply { text = faq?.answer.orEmpty() })
        }
        return ScrollView(context).apply { addView(content) }
    }

    companion object {
        private const val ARG_FAQ = "ARG_FAQ"

        fun newInstance(faq: FaqItem): Fragment = FaqDetailsFragment().apply {
            // The item is kept in the arguments so a recreated fragment can read it again, which
            // requires FaqItem to be Serializable.
            arguments = Bundle().apply { putSerializable(ARG_FAQ, faq) }
        }
    }
}
