/*
 * Keeps the items in a quad tree and turns them into clusters for the current zoom, then hands the
 * result to ClusterAlgorithm, which works out which clusters to remove, add and insert on the map.
 * Rebuilding the tree and clustering both run as coroutines on the main thread, so all changes to
 * the tree and job fields happen in turn on that thread. A clustering run waits 300 ms and merges
 * with any other requests made while it is pending.
 */
package clustering

import entities.UnitMarker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.tracking.MapDelegate
import kotlin.math.pow

class ClusterManager<T : ClusterItem>(
    private var map: MapDelegate?
) {
    private var buildJob: Job? = null
    private var updateJob: Job? = null
    private var lastUpdateTime = 0L
    private var clusterJob: Job? = null
    private val maxZoom = 15
    /**
     * Items are indexed by their point inside the unit square, 0..1 on both axes, and
     * computeClusters searches it with those full bounds.
     */
    private val quadTree = QuadTree<T>(0.0, 1.0, 0.0, 1.0)
    /**
     * Constructing with a null map makes map!! throw here.
     */
    private val renderer = ClusterAlgorithm(map!!)
    /**
     * Keyed by index in the list from clustersToAdd. Each launched add clears its own slot when it
     * finishes, so non-null entries are adds still pending.
     */
    private var clusterJobs: MutableMap<Int, Job?> = LinkedHashMap()
    private var clusteringEnabled = true
    private val clusterRadiusPx = 75

    interface ClusterClickListener<T : ClusterItem> {
        fun onClusterItemClick(item: T): Boolean
        fun onClusterClick(cluster: Cluster<T>): Boolean
    }

    private fun addClustersIfNeeded(clusters: List<Cluster<UnitMarker>>) {
        renderer.clustersToAdd(clusters).forEachIndexed { index, cluster ->
            clusterJobs[index] = GlobalScope.launch(Dispatchers.Main) {
                map?.let {
                    try {
                        renderer.addCluster(cluster)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                clusterJobs[index] = null
            }
        }
    }

    private fun buildQuadTree(clusterItems: List<T>) {
        // Cancelling the previous build means that when calls come close together, only the latest
        // item list is loaded.
        buildJob?.cancel()
        buildJob = GlobalScope.launch(Dispatchers.Main) {
            quadTree.clear()
            clusterItems.forEach { quadTree.add(it) }
            cluster()
            buildJob = null
        }
    }

    private fun cancelAllClusterJobs() {
        clusterJobs.forEach { (_, job) -> job?.cancel() }
        clusterJobs.clear()
    }

    fun cluster() {
        // While a run is pending, further calls return at once. The pending run reads the tree
        // after its delay, so it already sees changes made in the meantime.
        clusterJob?.takeIf { it.isActive }?.let { return }
        clusterJob = GlobalScope.launch(Dispatchers.Main) {
            delay(300)
            map?.let { mapState ->
                cancelAllClusterJobs()
                @Suppress("UNCHECKED_CAST")
                val clusters =
                    computeClusters(mapState.getCurrentZoom()) as List<Cluster<UnitMarker>>
                // Outdated clusters leave the renderer before new ones are added and inserted.
                removeFromRenderer(clusters)
                addClustersIfNeeded(clusters)
                insertIntoRenderer(clusters)
            }
        }
    }

    private fun computeClusters(
        zoom: Float,
    ): MutableList<Cluster<T>> {
        val clusters: MutableList<Cluster<T>> = ArrayList()
        val items = quadTree.search(Bounds(0.0, 1.0, 0.0, 1.0))

        // At zoom 15 or above, or with clustering turned off, every item becomes its own one-item
        // cluster.
        if (zoom >= maxZoom || !clusteringEnabled) {
            items.forEach { clusters.add(Cluster(it.latitude, it.longitude, mutableListOf(it))) }
            return clusters
        }

        val clusterItems: MutableList<T> = ArrayList(items)
        // Cell side in unit-square coordinates, with the zoom truncated to an integer: zoom 10
        // gives 75 / 1024 / 256 ≈ 0.000286.
        val cellSize: Double = clusterRadiusPx / 2.0.pow(zoom.toInt()) / 256.0
        // These sets and maps rely on T's equals and hashCode, so equal items share one entry.
        val clustered: MutableSet<T> = HashSet()
        val distances: MutableMap<T, Double> = HashMap()
        val itemToCluster: MutableMap<T, Cluster<T>?> = HashMap()
        // Each item not yet assigned seeds a cluster at its own position, built from the items in
        // a cellSize square centered on it.
        for (clusterItem in clusterItems) {
            if (clustered.contains(clusterItem)) continue
            val bounds = boundsAround(clusterItem.point, cellSize)
            val clusterItemsInBounds = quadTree.search(bounds)
            if (clusterItemsInBounds.size == 1) {
                clusters.add(Cluster(clusterItem.latitude, clusterItem.longitude, mutableListOf(clusterItem)))
                clustered.add(clusterItem)
                distances[clusterItem] = 0.0
                continue
            }
            if (clusterItemsInBounds.isEmpty()) {
                continue
            }
            val cluster = Cluster<T>(clusterItem.latitude, clusterItem.longitude, mutableListOf())
            clusters.add(cluster)
            // An item already placed elsewhere moves to this cluster only if it is no farther from
            // this seed than from its old one. It is then removed from the old cluster's list.
            for (clusterItemInBounds in clusterItemsInBounds) {
                val existDistance = distances[clusterItemInBounds]
                val distance = squaredDistance(clusterItemInBounds.point, clusterItem.point)
                if (existDistance != null) {
                    if (existDistance < distance) {
                        continue
                    } else {
                        itemToCluster[clusterItemInBounds]?.items?.remove(clusterItemInBounds)
                    }
                }
                distances[clusterItemInBounds] = distance
                cluster.items.add(clusterItemInBounds)
                itemToCluster[clusterItemInBounds] = cluster
            }
            clustered.addAll(clusterItemsInBounds)
        }

        return clusters
    }

    private fun boundsAround(point: Point2, size: Double): Bounds {
        return Bounds(
            point.x - size / 2, point.x + size / 2,
            point.y - size / 2, point.y + size / 2
        )
    }

    private fun squaredDistance(a: Point2, b: Point2): Double {
        val dx = a.x - b.x
        val dy = a.y - b.y
        return dx * dx + dy * dy
    }

    private fun insertIntoRenderer(clusters: List<Cluster<UnitMarker>>) {
        renderer.insertClusters(renderer.clustersToInsert(clusters))
    }

    private fun removeFromRenderer(clusters: List<Cluster<UnitMarker>>) {
        renderer.removeClusters(renderer.clustersToRemove(clusters))
    }

    /**
     * Once map is null, jobs that reach their map?.let afterwards skip rendering.
     */
    fun destroy() {
        renderer.clear()
        map = null
        buildJob?.cancel()
        updateJob?.cancel()
    }

    fun getItemCount(): Int {
        return quadTree.size()
    }

    fun setClusterClickListener(listener: ClusterClickListener<UnitMarker>?) {
        renderer.setOnClusterClickListener(listener)
    }

    fun setIconGenerator(iconGenerator: IconGenerator<UnitMarker>) {
        renderer.setIconGenerator(iconGenerator)
    }

    fun setClusterItems(clusterItems: List<T>) {
        lastUpdateTime = System.currentTimeMillis()
        buildQuadTree(clusterItems)
    }

    fun setClusteringEnabled(enabled: Boolean) {
        clusteringEnabled = enabled
    }

    fun resetItems(clusterItems: List<T>) {
        buildQuadTree(clusterItems)
    }

    /** Adds items to those already clustered and clusters again. */
    fun addItems(clusterItems: List<T>) {
        // A pending build is queued on the main thread, so adding after it keeps the new items.
        if (buildJob != null) {
            GlobalScope.launch(Dispatchers.Main) {
                clusterItems.forEach { quadTree.add(it) }
                cluster()
            }
            return
        }
        clusterItems.forEach { quadTree.add(it) }
        cluster()
    }
}
