package clustering

import app.tracking.MapDelegate
import entities.UnitMarker
import mapcontract.MarkerClickListener
import mapobjects.EventMarker

/**
 * Groups a unit's event markers that lie close together on the screen: an event alone is drawn as
 * itself, a group as one round marker with the count. It regroups the events not yet drawn on
 * [cluster] (the map calls it when the camera stops) and reports taps on events and groups to its
 * click listener.
 */
class EventClusterManager<T : ClusterItem>(private var map: MapDelegate?) {

    interface OnClickListener<T : ClusterItem> {
        fun onClusterClick(cluster: Cluster<T>): Boolean
        fun onClusterItemClick(clusterItem: T): Boolean
    }

    /** The map tag of a group marker, so that the units' cluster listener leaves it alone. */
    private class EventCluster(val cluster: Cluster<*>)

    private val clusterRadiusPx = 75
    private var items: List<T> = emptyList()
    private var renderer: EventRenderer<T>? = null
    private var clickListener: OnClickListener<T>? = null
    private val drawnItems = mutableListOf<T>()
    private val drawnGroups = mutableListOf<UnitMarker>()

    init {
        map?.setSecondMarkerClickListener(object : MarkerClickListener {
            override fun onMarkerClick(tag: Any?) {
                val listener = clickListener ?: return
                if (tag is EventCluster) {
                    @Suppress("UNCHECKED_CAST")
                    listener.onClusterClick(tag.cluster as Cluster<T>)
                } else {
                    items.firstOrNull { it === tag }?.let { listener.onClusterItemClick(it) }
                }
            }
        })
    }

    fun setRenderer(renderer: EventRenderer<T>) {
        this.renderer = renderer
    }

    fun setClickListener(listener: OnClickListener<T>?) {
        clickListener = listener
    }

    fun setItems(items: List<T>) {
        map?.let { map -> drawnItems.forEach { if (it is EventMarker) map.removeEventMarker(it) } }
        drawnItems.clear()
        this.items = items
        cluster()
    }

    fun cluster() {
        val map = map ?: return
        clear(map)
        val clusters = mutableListOf<Cluster<T>>()
        val centres = mutableListOf<android.graphics.Point>()
        for (item in items.filter { it !in drawnItems }) {
            val point = try {
                map.toScreenLocation(item.latitude, item.longitude)
            } catch (e: Exception) {
                return
            }
            val index = centres.indexOfFirst {
                val dx = (it.x - point.x).toLong()
                val dy = (it.y - point.y).toLong()
                dx * dx + dy * dy <= clusterRadiusPx.toLong() * clusterRadiusPx
            }
            if (index >= 0) {
                clusters[index].items.add(item)
            } else {
                centres.add(point)
                clusters.add(Cluster(item.latitude, item.longitude, mutableListOf(item)))
            }
        }
        for (cluster in clusters) {
            val single = cluster.items.singleOrNull()
            if (single is EventMarker) {
                // An engine draws an event's parts once; a drawn event stays on the map.
                if (single !in drawnItems) {
                    map.drawEventMarker(single)
                    drawnItems.add(single)
                }
            } else {
                val icon = renderer?.getClusterIcon(cluster) ?: continue
                val marker = map.createUnitPointMarker(cluster.latitude, cluster.longitude)
                marker.tag = EventCluster(cluster)
                map.drawUnitMarker(marker, icon)
                drawnGroups.add(marker)
            }
        }
    }

    private fun clear(map: MapDelegate) {
        drawnGroups.forEach { map.removeUnitMarker(it) }
        drawnGroups.clear()
    }
}
