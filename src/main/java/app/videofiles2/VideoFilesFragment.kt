/*
 * Shows a unit's video files as a selectable list and deletes the selected ones after a
 * confirmation dialog. As VideoFilesView2, the fragment passes its unit and any cached files to
 * the presenter on attach and on visibility changes, and the presenter calls back setFiles and
 * setDeleteProgressVisible. The adapter reports selection counts to SelectionCountUpdater, which
 * toggles the delete icon. Both view callbacks return early without a view, because the binding is
 * only assigned in onCreateView.
 */
package app.videofiles2

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.FragmentVideoFilesBinding
import app.model.UnitModel
import app.model.VideoFile
import app.ui.disableIcon
import app.ui.enableIcon
import app.ui2.BaseViewStateFragment
import br.rastreasul.rastreasul.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import common.OnEventClickListener

class VideoFilesFragment(
    private var unitModel: UnitModel?,
    private var videoItems: List<VideoFile>?
) : BaseViewStateFragment<VideoFilesView2, VideoFilesPresenter, UnitsSavedState>(),
    VideoFilesView2 {

    private var adapter: VideoFileListAdapter? = null
    private var deleteDialog: AlertDialog? = null
    private lateinit var binding: FragmentVideoFilesBinding

    /**
     * Files start as null here, so the presenter is first asked to show a null list.
     */
    constructor(args: Bundle) : this(args.getParcelable<Parcelable>("unit") as? UnitModel, null)

    override fun createPresenter(): VideoFilesPresenter = services.getPresenter()

    override fun setFiles(list: List<VideoFile>?) {
        if (view == null) {
            return
        }
        binding.run {
            // A null or empty list shows the no-data text and hides select-all and delete.
            selectAll.isVisible = !list.isNullOrEmpty()
            noDataTextView.isVisible = list.isNullOrEmpty()
            deleteSelected.isVisible = !list.isNullOrEmpty()
            // A null list keeps the previous items and adapter contents, while an empty list
            // replaces them.
            if (list != null) {
                videoItems = list
                adapter?.updateItems(list)
            }
        }
    }

    /**
     * Item clicks have no effect.
     */
    class VideoFileClickListener : OnEventClickListener<VideoFile> {

        override fun onItemClick(item: VideoFile, v: View, position: Int) {
        }
    }

    /** Shows the number of selected files and enables deletion only while something is selected. */
    class SelectionCountUpdater(
        private val binding: FragmentVideoFilesBinding
    ) : (Int) -> Unit {

        /**
         * For example, a count of 0 hides the label and disables delete, and a count of 3 shows
         * "3" and enables it.
         */
        override fun invoke(count: Int) {
            binding.selectionCount.run {
                isVisible = count > 0
                text = "$count"
            }
            binding.deleteSelected.run {
                if (count > 0) enableIcon() else disableIcon()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentVideoFilesBinding.inflate(inflater, container, false)
        with(binding) {
            toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
            toolbar.title = unitModel?.name
            // Delete stays disabled until the adapter reports a count above zero.
            deleteSelected.disableIcon()
            deleteSelected.setOnClickListener { showDeleteConfirmation() }
            // Sets isSelected in place on every cached item, then pushes the same list to the
            // adapter. Nothing happens while videoItems is null.
            selectAll.setOnCheckedChangeListener { _, isChecked ->
                videoItems?.let { items ->
                    for (item in items) {
                        item.isSelected = isChecked
                    }
                    this@VideoFilesFragment.adapter?.updateItems(items)
                }
            }
            val adapter = VideoFileListAdapter(
                VideoFileClickListener(),
                SelectionCountUpdater(this)
            )
            adapter.setHasStableIds(true)
            this@VideoFilesFragment.adapter = adapter
            filesRecycler.layoutManager = LinearLayoutManager(filesRecycler.context)
            filesRecycler.adapter = this@VideoFilesFragment.adapter
        }
        return binding.root
    }

    override fun createViewState(): UnitsSavedState = UnitsSavedState()

    override fun onDestroyView(view: View) {
        // Dismissing here keeps the dialog from outliving the fragment's view.
        deleteDialog?.dismiss()
        super.onDestroyView(view)
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
    }

    private fun showDeleteConfirmation() {
        val activity = activity ?: return
        // With no adapter, no dialog is shown.
        val selectedItems = adapter?.getSelected() ?: return

        if (!selectedItems.isNullOrEmpty()) {
            // Only items still flagged as selected are counted. Exactly 1 picks the singular
            // question, and any other count picks the plural one.
            val filesSize = selectedItems.filter { it.isSelected }
                .size
            val dialogMsg = if (filesSize == 1) {
                getStringOrEmpty(R.string.question_delete_video_file)
            } else {
                getStringOrEmpty(R.string.question_delete_video_files)
            }
            deleteDialog = MaterialAlertDialogBuilder(activity)
                .setMessage(dialogMsg)
                .setNegativeButton(getStringOrEmpty(R.string.cancel)) { _, _ -> }
                .setPositiveButton(
                    getStringOrEmpty(R.string.delete)
                ) { _, _ -> presenter.requestDeleteSelected(selectedItems) }
                .show()
        }
    }

    override fun setDeleteProgressVisible(visible: Boolean) {
        if (view == null) {
            return
        }
        binding.deleteFilesProgressBar.isVisible = visible
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Without a unit, the presenter is never asked for files.
        unitModel?.let {
            presenter.showUnitFiles(it, videoItems)
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        unitModel?.let {
            presenter.showUnitFiles(it, videoItems)
        }
    }

    init {
        // Stores the unit under the same "unit" key that the Bundle constructor reads, so a
        // fragment rebuilt from its arguments gets the same unit.
        args.putParcelable("unit", unitModel)
    }
}
