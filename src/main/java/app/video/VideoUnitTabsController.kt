package app.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.VideoUnitTabsBinding
import app.model.UnitModel
import app.streaming.StreamsFragment
import app.videofiles.VideoFilesFragment
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.tabs.TabLayout

/**
 * A unit of the video list: its cameras' live streams, the archive timeline and the files by day,
 * one tab each in a child router. The chosen tab is kept in args.
 */
class VideoUnitTabsController(args: Bundle) : Controller(args) {

    constructor(unitId: Long, unitName: String?, unit: UnitModel) : this(Bundle().apply {
        putLong(KEY_UNIT_ID, unitId)
        putString(KEY_UNIT_NAME, unitName)
        putParcelable(KEY_UNIT, unit)
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val binding = VideoUnitTabsBinding.inflate(inflater, container, false)
        binding.toolbar.title = args.getString(KEY_UNIT_NAME)
        for (title in listOf(R.string.video_tab_live, R.string.video_tab_archive, R.string.video_tab_files)) {
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(title))
        }
        val selected = args.getInt(KEY_TAB, 0)
        binding.tabLayout.getTabAt(selected)?.select()
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(binding, tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        if (!getChildRouter(binding.tabContainer).hasRootController()) showTab(binding, selected)
        return binding.root
    }

    private fun showTab(binding: VideoUnitTabsBinding, position: Int) {
        args.putInt(KEY_TAB, position)
        val unit: UnitModel? = args.getParcelable(KEY_UNIT)
        val screen = when (position) {
            0 -> StreamsFragment(args.getLong(KEY_UNIT_ID), args.getString(KEY_UNIT_NAME), unit)
            1 -> VideoTimelineFragment(unit)
            else -> VideoFilesFragment(unit)
        }
        getChildRouter(binding.tabContainer).setRoot(RouterTransaction.with(screen))
    }

    companion object {
        private const val KEY_UNIT_ID = "unit_id"
        private const val KEY_UNIT_NAME = "unit_name"
        private const val KEY_UNIT = "unit"
        private const val KEY_TAB = "tab"
    }
}
