package clustering

/**
 * A cluster.
 *
 * @param T type for cluster items
 */
data class Cluster<T : ClusterItem>(
    val latitude: Double,
    val longitude: Double,
    val items: MutableList<T>,
    var data: Any? = null
)
