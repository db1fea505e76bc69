/*
 * Screen that lists units with a search field. onCreateView builds the adapter and the list. The
 * screen asks the presenter for units when it is created, becomes visible, is reloaded or regains
 * the network, and the presenter answers through showUnits. showUnits fills the adapter, puts the
 * unit count into the search hint and the title message, and stores up to 15 units in the view
 * state. Typing or showText filters the adapter, and a row tap opens the unit through the
 * presenter, with itemClickPending blocking further taps until setNetworkAvailable clears it.
 */
package welmerix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.ui2.BaseViewStateFragment
import app.ui2.MessageView
import app.ui2.MessageDetails
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.presentation.support.views.SearchView
import common.OnEventClickListener
import common.hide
import common.setVisible
import common.show
import databinding.VideoUnitsBinding
import kotlin.math.min
import app.model.UnitModel

class WelmeRixFragment : BaseViewStateFragment<WelmeRixView, WelmeRixPresenter, WelmeRixState>(), WelmeRixView, MessageView {

    private lateinit var binding: VideoUnitsBinding

    private var titleListener: MessageDetails? = null

    /**
     * Set by the first row tap and cleared only in setNetworkAvailable while an activity is
     * attached, so later taps are ignored until then.
     */
    var itemClickPending = false

    @Suppress("JoinDeclarationAndAssignment")
    lateinit var welmeRixListAdapter: WelmeRixAdapter

    /**
     * Private and never reassigned, so showProgress always applies its change.
     */
    private var progressVisible = true

    override fun createViewState(): WelmeRixState {
        return WelmeRixState()
    }

    override fun createPresenter(): WelmeRixPresenter {
        return services.welmeRixPresenter()
    }

    override fun showDetails(titleListener: MessageDetails?) {
        this.titleListener = titleListener
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)

        // Registers the reloads on session restore and on connectivity restore, then reports the
        // screen to analytics.
        presenter.subscribeEvents()
        presenter.onScreenStarted()
    }

    override fun setNetworkAvailable(available: Boolean) {

        // The pending tap is released only while the fragment has an activity.
        activity?.let {
            itemClickPending = false
        }

        if (available) {
            // getStringRes(0) gives the search text with the number removed while the list is
            // being fetched again.
            titleListener?.setMessage(getStringRes(0))
            presenter.loadUnits(false)
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // Progress is shown only when the list is still empty, and otherwise units are refetched
        // quietly, e.g. itemCount 0 gives loadUnits(true).
        presenter.loadUnits(welmeRixListAdapter.itemCount == 0)
        titleListener?.setMessage(getStringRes(0))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = VideoUnitsBinding.inflate(inflater, container, false).apply {
            welmeRixListAdapter = WelmeRixAdapter(object : OnEventClickListener<UnitModel> {
                override fun onItemClick(item: UnitModel, v: View, position: Int) {

                    // Always 0 is fired
                    if (position == 0) {
                        // A second tap while an open is pending returns early, so a double tap
                        // opens the unit once.
                        if (itemClickPending) {
                            return
                        }

                        itemClickPending = true

                        presenter.openUnit(item)
                    }
                }
            }).apply {
                // Shows the empty-list text when the base adapter reports position 0 and hides it
                // for any other value.
                onSelectionChanged = {
                    if (it != 0) {
                        noUnitsTextView.hide()
                    } else {
                        noUnitsTextView.show()
                    }
                }
            }

            recyclerView.apply {
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                itemAnimator = null
                layoutManager = LinearLayoutManager(root.context)
                adapter = welmeRixListAdapter
                // onCreateViewHolder ignores viewType, and this lifts the pool limit for type 0 so
                // recycled rows are kept instead of discarded.
                recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)

                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Every scroll state change, including the start of a drag, schedules the
                        // keyboard to hide.
                        scheduleHideKeyboard()
                    }
                })
            }

            searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
                override fun onQueryChanged(query: String) {
                    // Each query change refilters the adapter's current items.
                    welmeRixListAdapter.filter.filter(query)
                }
            })
        }
        return binding.root
    }

    override fun getStringRes(count: Int): String? {
        // Returns null when no activity is attached. For count 0 every "0" in the formatted text
        // is removed, so the hint carries no number.
        val template = activity?.resources?.getString(R.string.search_among_units)?.format(count)
        if (template != null && count == 0) {
            return template.replace(count.toString(), "")
        }
        return template
    }

    override fun showUnits(units: List<UnitModel>) {
        with(binding) {
            // Set directly from the list size, separately from the onSelectionChanged callback.
            noUnitsTextView.visibility = if (units.isEmpty()) View.VISIBLE else View.GONE
            welmeRixListAdapter.setItems(units)
            searchView.setHint(getStringRes(units.size).orEmpty())
            recyclerView.invalidate()
        }

        // only the first 15 units are kept in the saved state
        val savedCount = min(units.size, 15)
        // Copied into a new ArrayList because setUnits takes an ArrayList and subList is a view of
        // the caller's list, e.g. 40 units store 15 and 9 units store 9.
        viewState?.setUnits(ArrayList(units.subList(0, savedCount)))
        titleListener?.setMessage(getStringRes(units.size))
    }

    override fun showProgress(show: Boolean) {
        if (progressVisible) {
            setVisible(show, binding.progressBar)
            // The empty text is hidden while loading but is not shown again when loading ends,
            // because showUnits sets it then.
            binding.noUnitsTextView.let {
                if (show) {
                    it.hide()
                }
            }
        }
    }

    override fun setOfflineMode(isOffline: Boolean) {
        // Delegates to the implementation inherited through WelmeRixView.
        super<WelmeRixView>.setOfflineMode(isOffline)
    }

    override fun reload() {
        // Uses the default reload = true, so the progress state is shown before fetching.
        presenter.loadUnits()
        titleListener?.setMessage(getStringRes(0))
    }

    override fun showText(query: String) {
        // Filters the same way typing in the search field does.
        welmeRixListAdapter.filter.filter(query)
    }
}
