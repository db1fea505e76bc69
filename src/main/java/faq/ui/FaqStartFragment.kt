/*
 * Builds the FAQ's first screen in code: a column for the questions above two buttons that call
 * the host FaqActivity. Once the view exists, onViewCreated asks a FaqListPresenter to load the
 * FAQ, and showFaq fills the column. A tap on a question hands that item back to the activity to
 * display.
 */
package faq.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import br.rastreasul.rastreasul.R
import com.jalberix.faq.presenter.FaqActivity
import model.FaqItem

/**
 * The FAQ's first screen: the questions (a tap opens the answer), then the e-mail and
 * documentation buttons of the host activity.
 */
class FaqStartFragment : Fragment(), FaqView {

    private lateinit var list: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(list)
            addView(Button(context).apply {
                setText(R.string.faq_send_email)
                // This button, the other one and each question row do nothing when the host is not
                // a FaqActivity.
                setOnClickListener { (activity as? FaqActivity)?.sendEmail() }
            })
            addView(Button(context).apply {
                setText(R.string.faq_open_doc)
                setOnClickListener { (activity as? FaqActivity)?.openDocUrl() }
            })
        }
        return ScrollView(context).apply { addView(content) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts only after onCreateView has set list, and does not start at all without
        // an attached activity.
        activity?.let { FaqListPresenter(this).loadFaq(it) }
    }

    override fun showFaq(faq: Map<Int, FaqItem>) {
        // Ignores a call that arrives before onCreateView, the only place that sets list.
        if (!::list.isInitialized) return
        list.removeAllViews()
        // Rows are rebuilt on each call and ordered by the map's Int key. For example, keys 3, 1,
        // 2 are shown as 1, 2, 3.
        faq.toSortedMap().values.forEach { item ->
            list.addView(TextView(list.context).apply {
                text = item.question
                setPadding(32, 24, 32, 24)
                setOnClickListener { (activity as? FaqActivity)?.showFaq(item) }
            })
        }
    }
}
