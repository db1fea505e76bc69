package clustering

import app.tracking.MapDelegate
import entities.UnitMarker
import mapcontract.MarkerClickListener

/**
 * Keeps the clusters drawn on the map in step with the latest clustering pass: a cluster of one
 * unit is drawn as that unit's marker, a bigger one as a marker with the cluster icon. A tap on
 * either goes to the click listener.
 */
class ClusterAlgorithm(private val map: MapDelegate) {
    private var shown: Map<List<Any>, Cluster<UnitMarker>> = LinkedHashMap()
    private var iconGenerator: IconGenerator<UnitMarker>? = null
    private var clickListener: ClusterManager.ClusterClickListener<UnitMarker>? = null

    init {
        map.setMarkerClickListener(object : MarkerClickListener {
            override fun onMarkerClick(tag: Any?) {
                val listener = clickListener ?: return
                when (tag) {
                    is UnitMarker -> listener.onClusterItemClick(tag)
                    is Cluster<*> -> {
                        @Suppress("UNCHECKED_CAST")
                        val cluster = tag as Cluster<UnitMarker>
                        if (cluster.items.size == 1) {
                            listener.onClusterItemClick(cluster.items[0])
                        } else {
                            listener.onClusterClick(cluster)
                        }
                    }
                }
            }
        })
    }

    private fun keyOf(cluster: Cluster<UnitMarker>): List<Any> {
        return listOf(cluster.latitude, cluster.longitude, cluster.items.map { it.unitId }.sorted())
    }

    fun setIconGenerator(generator: IconGenerator<UnitMarker>) {
        iconGenerator = generator
    }

    fun setOnClusterClickListener(listener: ClusterManager.ClusterClickListener<UnitMarker>?) {
        clickListener = listener
    }

    /** The drawn clusters that the new pass no longer has. */
    fun clustersToRemove(clusters: List<Cluster<UnitMarker>>): List<Cluster<UnitMarker>> {
        val keys = clusters.map { keyOf(it) }.toSet()
        return shown.filterKeys { it !in keys }.values.toList()
    }

    fun removeClusters(clusters: List<Cluster<UnitMarker>>) {
        clusters.forEach { cluster ->
            (cluster.data as? UnitMarker)?.let { map.removeUnitMarker(it) }
            cluster.data = null
        }
        val removed = clusters.map { keyOf(it) }.toSet()
        shown = shown.filterKeys { it !in removed }
    }

    /** The clusters of the new pass that are not drawn yet. */
    fun clustersToAdd(clusters: List<Cluster<UnitMarker>>): List<Cluster<UnitMarker>> {
        return clusters.filter { shown[keyOf(it)]?.data == null }
    }

    /** Draws one cluster; runs on the main thread after the pass. */
    fun addCluster(cluster: Cluster<UnitMarker>) {
        val generator = iconGenerator ?: return
        if (cluster.items.size == 1) {
            val item = cluster.items[0]
            val marker = item.unit?.let { map.createUnitMarker(it, item.isSelected) } ?: map.createUnitPointMarker(item.latitude, item.longitude)
            marker.tag = item
            map.drawUnitMarker(marker, generator.getItemIcon(item))
            cluster.data = marker
        } else {
            val marker = map.createUnitPointMarker(cluster.latitude, cluster.longitude)
            marker.tag = cluster
            map.drawUnitMarker(marker, generator.getClusterIcon(cluster))
            cluster.data = marker
        }
    }

    /** The clusters that the map shows after this pass: those kept and those being added. */
    fun clustersToInsert(clusters: List<Cluster<UnitMarker>>): List<Cluster<UnitMarker>> {
        return clusters.map { cluster -> shown[keyOf(cluster)]?.takeIf { it.data != null } ?: cluster }
    }

    fun insertClusters(clusters: List<Cluster<UnitMarker>>) {
        val next = LinkedHashMap<List<Any>, Cluster<UnitMarker>>()
        clusters.forEach { next[keyOf(it)] = it }
        shown = next
    }

    fun clear() {
        removeClusters(shown.values.toList())
    }
}
