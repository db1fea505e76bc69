/*
 * Shows a unit's video files for a chosen calendar date, with a horizontal date strip above a file
 * list and a tag label that filters the list. The presenter fills the strip through showEvents.
 * Tapping a date shows the spinner and calls presenter.selectDate, and the answer comes back
 * through showFiles, which hides the spinner and fills the list. The tag label opens TagPicker,
 * whose filterByTag callback filters the adapter and refreshes the label after a delay.
 * confirmSelection pushes the next file screen with the files currently shown.
 */
package app.videofiles

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.LinearSnapHelper
import common.OnEventClickListener
import app.utils.ViewUtils
import app.databinding.VideoFilesBinding
import app.eventlist.CalendarAdapter
import app.eventlist.CalendarDate
import app.eventlist.CalendarDateListener
import app.videofiles2.VideoFilesFragment as FileListScreen
import app.model.PlayerUiEvent
import app.model.UnitModel
import app.tags.TagPicker
import app.tags.tagTitle
import app.ui2.BaseViewStateFragment
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.presentation.support.views.ItemLayoutManager
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler

/**
 * The unit may be null: refreshUnit and onVisibilityChanged then do nothing, while date taps, file
 * clicks and confirmSelection expect a unit.
 */
class VideoFilesFragment(private var unit: UnitModel?) :
    BaseViewStateFragment<VideoFilesContract, ReportHost, VideoFilesState2>(), VideoFilesContract,
    TagPicker.Listener {

    /**
     * Holds the last list passed to showEvents.
     */
    private var dates: List<CalendarDate> = emptyList()

    private var filesAdapter: FilesAdapter? = null
    private lateinit var binding: VideoFilesBinding
    /**
     * Stays null until TagPicker reports a tag; a null or empty tag both show the "all tags"
     * label.
     */
    private var selectedTag: String? = null
    private var calendarAdapter: CalendarAdapter? = null

    /**
     * Reads the unit back from saved args; a missing value or one that is not a UnitModel leaves
     * unit null.
     */
    constructor(args: Bundle) : this(args.getParcelable<Parcelable>(ARG_UNIT) as? UnitModel) {}

    /**
     * This runs for both constructors, because the Bundle one delegates to the primary, so args
     * always holds the current unit.
     */
    init {
        args.putParcelable(Companion.ARG_UNIT, unit)
    }

    private fun setupCalendar(calendar: RecyclerView) {
        // A date tap reaches the presenter only while the view exists, and it shows the spinner
        // first; showFiles hides it again.
        calendarAdapter = CalendarAdapter(
            calendar,
            object : CalendarDateListener {
                override fun onDateSelected(calendarDate: CalendarDate) {
                    view?.let {
                        ViewUtils.show(binding.progressBar)
                        presenter.selectDate(unit!!, calendarDate)
                    }
                }
            })
        val ctx = calendar.context
        calendar.layoutManager = ItemLayoutManager(ctx)
        calendar.adapter = calendarAdapter
        // The snap helper settles each fling on a single date.
        val helper: SnapHelper = LinearSnapHelper()
        helper.attachToRecyclerView(calendar)
        calendar.onFlingListener = helper
        calendar.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val pos: Int = parent.getChildViewHolder(view).adapterPosition
                // The first and last dates get extra padding so they can reach the center
                if (pos == 0 || pos == state.itemCount - 1) {
                    // Example: a calendar 1080 px wide, element 200 and margin 20 give 540 - 100 -
                    // 10 = 430 px. With a single item, which is position 0, only the right side is
                    // padded.
                    val elWidth: Int =
                        resources!!.getDimension(R.dimen.calendar_element_width).toInt()
                    val elMargin: Int =
                        resources!!.getDimension(R.dimen.calendar_element_margin).toInt()
                    val padding: Int = calendar.width / 2 - elWidth / 2 - elMargin / 2
                    if (pos == 0) {
                        outRect.right = padding
                    } else {
                        outRect.left = padding
                    }
                }
            }
        })
    }

    /**
     * Tags come from all adapter items, not just the filtered ones, with nulls and duplicates
     * dropped; the current tag is passed so the picker can mark it.
     */
    private fun openTagPicker(v: View?) {
        parentController?.router?.let {
            it.pushController(
                RouterTransaction.with(TagPicker(this@VideoFilesFragment, TagPicker.Mode.MODE_FILES, selectedTag,
                    filesAdapter?.allItems.orEmpty().mapNotNull { it.tag }.distinct()))
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler(true))
            )
        }
    }

    /**
     * Rebinds the whole date adapter and scrolls back to offset 0.
     */
    override fun showEvents(dates: List<CalendarDate>) {
        this.dates = dates
        calendarAdapter?.apply { updateDates(dates); notifyDataSetChanged() }
        calendarAdapter?.scrollToOffset(0)
    }

    /**
     * The tag label is refreshed by a delayed post, not in this call.
     */
    override fun showFiles(items: List<PlayerUiEvent>) {
        view?.let { ViewUtils.hide(binding.progressBar) }
        filesAdapter?.setItems(items)
        scheduleTagUpdate()
    }

    override fun showLoading() {
        view ?: return
        ViewUtils.show(binding.progressBar)
    }
    /**
     * Same as onVisibilityChanged, except it returns early when there is no unit.
     */
    override fun refreshUnit() {
        val unit: UnitModel = unit ?: return
        view?.let {
            ViewUtils.show(binding.progressBar)
        }
        presenter.onUnitVisible(unit)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        unit?.let {
            view?.let {
                ViewUtils.show(binding.progressBar)
            }
            presenter.onUnitVisible(it)
        }
    }

    /**
     * TagPicker.Listener callback: it keeps the tag for later picker openings and filters the
     * adapter by it.
     */
    override fun filterByTag(tag: String) {
        selectedTag = tag
        filesAdapter?.filter?.filter(selectedTag)
        scheduleTagUpdate()
    }

    private fun scheduleTagUpdate() {
        // The label update runs 300 ms later on the main looper, and updateTagLabel skips it if
        // the view is gone by then.
        Handler(Looper.getMainLooper()).postDelayed({ updateTagLabel() }, 300)
    }

    private fun updateTagLabel() {
        if (view == null) return
        // No tag, or the empty one, shows the "all tags" string.
        binding.tagLabel.text = selectedTag?.takeIf { it.isNotEmpty() }?.let { tagTitle(activity!!, it) } ?: activity!!.getString(R.string.all_tags)
    }

    override fun setNetworkAvailable(isAvailable: Boolean) {
        view ?: return
        // Only the true case changes the list, dropping offline-only items from allItems; false
        // leaves it as is.
        if (isAvailable) {
            filesAdapter?.apply {
                val items = allItems.filter { !it.isOfflineOnly() }
                setItems(items)
            }
        }
    }

    override fun createViewState(): VideoFilesState2 {
        return VideoFilesState2()
    }

    override fun createPresenter(): ReportHost {
        return services.reportHost()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // binding is assigned only here, which is why the other methods check view before touching
        // it.
        binding = VideoFilesBinding.inflate(inflater, container, false)
        setupCalendar(binding.calendarVideoFiles)
        val filesRecycler = binding.filesRecycler
        val onClickListener: OnEventClickListener<PlayerUiEvent> =
            object : OnEventClickListener<PlayerUiEvent> {
                override fun onItemClick(item: PlayerUiEvent, v: View, position: Int) {
                    presenter.openFile(unit!!, item)
                }
            }
        // Each file tap asks the presenter to open that file for the current unit.
        filesAdapter = FilesAdapter(filesRecycler, onClickListener)
        val filesLayoutManager = LinearLayoutManager(filesRecycler.context)
        filesRecycler.layoutManager = filesLayoutManager
        filesRecycler.adapter = filesAdapter
        binding.tagLabel.text = activity!!.getString(R.string.all_tags)
        binding.tagLabel.setOnClickListener(View.OnClickListener { v -> openTagPicker(v) })
        return binding.root
    }

    /**
     * Sends the files of the adapter's current, possibly tag-filtered items. filesAdapter is
     * created in onCreateView, so this needs a created view.
     */
    fun confirmSelection() {
        parentController?.router?.let {
            it.pushController(
                RouterTransaction.with(FileListScreen(unit,
                    filesAdapter!!.getCurrentItems().map { it.file }))
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler(true)))
        }
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {}

    override fun onSaveViewState(view: View, outState: Bundle) {}

    companion object {
        private const val ARG_UNIT = "unit"
    }
}
