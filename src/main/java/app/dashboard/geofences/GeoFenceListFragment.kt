/*
 * Shows geofence zones as a vertical list, each row giving the zone's icon, name and the number of
 * units inside it. The zones come from the constructor or from restored view state. They are
 * handed to the presenter, which sorts them and calls back showZones or showEmptyState. Rows live
 * in ZoneAdapter, and a row tap goes back to the presenter through onZoneClicked. Network changes
 * are forwarded so the presenter can stop or resume unit updates.
 */
package app.dashboard.geofences

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.GeoZonesFragmentBinding
import app.databinding.ZoneItemBinding
import model.GeoFence2
import app.model.UnitModel
import app.ui2.BaseViewStateFragment
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R
import common.dimenPx

class GeoFenceListFragment : BaseViewStateFragment<GeoFenceListView, GeoFenceListPresenter,
    GeoFenceListState>, GeoFenceListView {

    private lateinit var binding: GeoZonesFragmentBinding

    /**
     * Holds only the constructor or restored list; showZones never writes here, so loadZones and
     * onSaveViewState always see this initial list.
     */
    private var zones: List<Pair<GeoFence2, List<UnitModel>>>? = null
    private var adapter: ZoneAdapter? = null

    constructor(items: List<Pair<GeoFence2, List<UnitModel>>>) : super() {
        zones = items
    }

    /**
     * Zones stay null until the view state is restored.
     */
    constructor(args: Bundle) : super(args)

    override fun createPresenter() = services.geoFenceListPresenter()

    /**
     * When the network is lost the presenter drops its unit-update subscription; when it returns,
     * it refetches and subscribes again.
     */
    override fun setNetworkAvailable(networkAvailable: Boolean) {
        presenter.toggleUnitUpdates(networkAvailable)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // Runs for both true and false, so every visibility change reloads from the held list.
        presenter.loadZones(zones)
    }

    override fun createViewState() = GeoFenceListState()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedState: Bundle?): View {
        binding = GeoZonesFragmentBinding.inflate(inflater, container, false)

        binding.toolbar.setNavigationOnClickListener { onNavigationClick(it) }

        // The adapter is rebuilt with each view, so calling showZones before onCreateView is a
        // no-op because adapter is still null.
        adapter = ZoneAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = adapter

        return binding.root
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        // The list is copied into an ArrayList so it can be stored as Serializable; a null list is
        // saved as null.
        outState.putSerializable("geoFences", zones?.let { ArrayList(it) })
    }

    /**
     * getSerializable returns an untyped value, which needs an unchecked cast; the String-only
     * overload is deprecated on newer Android APIs.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        // The list saved under "geoFences" in onSaveViewState; null when none was held.
        zones = savedViewState.getSerializable("geoFences") as List<Pair<GeoFence2, MutableList<UnitModel>>>?
    }

    override fun setOfflineMode(offline: Boolean) {
        super.setOfflineMode(offline)
    }

    override fun showEmptyState(show: Boolean) {
        ViewUtils.setVisible(show, binding.noUnitsTextView)
    }

    override fun reloadZones() {
        presenter.loadZones(zones)
    }

    override fun showZones(zones: List<Pair<GeoFence2, List<UnitModel>>>) {
        adapter?.setItems(zones)
    }

    private fun onNavigationClick(view: View) {
        activity?.onBackPressed()
    }

    inner class ZoneAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items = mutableListOf<Pair<GeoFence2, List<UnitModel>>>()

        /**
         * Copies the given pairs into the adapter's own list, so later changes to the caller's
         * list do not show up until the next call; every row is then redrawn.
         */
        fun setItems(items: List<Pair<GeoFence2, List<UnitModel>>>) {
            this.items.clear()
            this.items.addAll(items)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZoneViewHolder {
            val binding = ZoneItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ZoneViewHolder(binding)
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // This adapter only creates ZoneViewHolder, so the check always passes here.
            if (holder is ZoneViewHolder) {
                holder.bind(items[position])
            }
        }

        inner class ZoneViewHolder(private val binding: ZoneItemBinding) : RecyclerView.ViewHolder(binding.root) {
            /**
             * Set by bind before the row is shown, so the click handler sends whichever pair the
             * recycled row currently displays.
             */
            lateinit var item: Pair<GeoFence2, List<UnitModel>>

            init {
                binding.root.setOnClickListener { onItemClick(it) }
            }

            private fun onItemClick(v: View) {
                presenter.onZoneClicked(item)
            }

            fun bind(item: Pair<GeoFence2, List<UnitModel>>) {
                this.item = item
                // Zones with an icon load it at the list-item size in pixels, with iconResId as
                // the fallback; zones without one use that resource directly.
                if (item.first.icon != null) {
                    binding.iconImageView.loadIcon(item.first.icon, item.first.iconResId(),
                        binding.root.context.dimenPx(R.dimen.default_list_item_image_size))
                } else {
                    binding.iconImageView.setImageDrawable(binding.root.context.getDrawable(item.first.iconResId()))
                }
                binding.nameTextView.text = item.first.name
                // Shows the number of units paired with the zone, not a count stored on the zone
                // itself.
                binding.unitsCountTextView.text = ViewUtils.formatNumber(item.second.size)
            }
        }
    }

    companion object
}
