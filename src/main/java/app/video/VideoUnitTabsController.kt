/*
 * The unit id, name and UnitModel travel in the args Bundle, which Conductor keeps when the
 * controller is recreated, so the secondary constructor only packs them. onCreateView builds the
 * three tabs, selects the stored one and sets the child router's root only when it has none. Each
 * later tab change goes through showTab, which records the position, toggles the settings menu
 * item and replaces the child root. The settings item opens a dialog that reports back through
 * saveUnitSettings.
 */
package app.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.VideoUnitTabsBinding
import app.model.UnitModel
import app.streaming.StreamSettingsDialog
import app.streaming.StreamsFragment
import app.videofiles.VideoFilesFragment
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.tabs.TabLayout
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import com.jalberix.bravaro.presentation.MainActivity

/**
 * A unit of the video list: its cameras' live streams, the archive timeline and the files by day,
 * one tab each in a child router. The chosen tab is kept in args.
 */
class VideoUnitTabsController(args: Bundle) : Controller(args), StreamSettingsDialog.StreamSettingsListener {

    constructor(unitId: Long, unitName: String?, unit: UnitModel) : this(Bundle().apply {
        putLong(KEY_UNIT_ID, unitId)
        putString(KEY_UNIT_NAME, unitName)
        putParcelable(KEY_UNIT, unit)
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val binding = VideoUnitTabsBinding.inflate(inflater, container, false)
        binding.toolbar.title = args.getString(KEY_UNIT_NAME)
        // The settings item is visible only for tab 0, the live streams, the same rule showTab
        // applies on later changes.
        binding.toolbar.menu.add(0, R.id.stream_settings, 0, R.string.stream_settings).isVisible = args.getInt(KEY_TAB, 0) == 0
        binding.toolbar.setOnMenuItemClickListener { openStreamSettings(); true }
        for (title in listOf(R.string.video_tab_live, R.string.video_tab_archive, R.string.video_tab_files)) {
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(title))
        }
        val selected = args.getInt(KEY_TAB, 0)
        // The tab is selected before the listener is added, so this selection does not call
        // showTab; the child root is set below instead.
        binding.tabLayout.getTabAt(selected)?.select()
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(binding, tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // On restore the child router already holds the tab's screen, and setting a root again
        // would discard its state.
        if (!getChildRouter(binding.tabContainer).hasRootController()) showTab(binding, selected)
        return binding.root
    }

    private fun showTab(binding: VideoUnitTabsBinding, position: Int) {
        // Writing the position into args lets a recreated view reopen this tab. For example,
        // choosing tab 2 stores 2, and the next onCreateView selects the files tab.
        args.putInt(KEY_TAB, position)
        binding.toolbar.menu.findItem(R.id.stream_settings).isVisible = position == 0
        val unit: UnitModel? = args.getParcelable(KEY_UNIT)
        // Any position other than 0 or 1 shows the files tab.
        val screen = when (position) {
            0 -> StreamsFragment(args.getLong(KEY_UNIT_ID), args.getString(KEY_UNIT_NAME), unit)
            1 -> VideoTimelineFragment(unit)
            else -> VideoFilesFragment(unit)
        }
        getChildRouter(binding.tabContainer).setRoot(RouterTransaction.with(screen))
    }

    /**
     * The component is read from the hosting MainActivity each time it is used.
     */
    private val component get() = (activity as MainActivity).component

    /** The live tab's settings: which cameras the grid shows, and the map. */
    private fun openStreamSettings() {
        val unitId = args.getLong(KEY_UNIT_ID)
        // When the unit has no stored settings (null), no dialog opens. This controller is passed
        // as the listener that receives the saved settings.
        component.unitStreamsSettings().getUnitStreamsSettings(unitId)?.let { component.navigation().showStreamSettings(unitId, it, this) }
    }

    /**
     * Called by the settings dialog; it hands the unit's new stream settings to the component's
     * save use case.
     */
    override fun saveUnitSettings(unitId: Long, unitStreamsSettings: UnitStreamsSettings) =
        component.saveUnitStreamsSettings().saveUnitStreamsSettings(unitId, unitStreamsSettings)

    companion object {
        private const val KEY_UNIT_ID = "unit_id"
        private const val KEY_UNIT_NAME = "unit_name"
        private const val KEY_UNIT = "unit"
        private const val KEY_TAB = "tab"
    }
}
