package clustering

/**
 * This class represents an item for clustering.
 */
interface ClusterItem : Locatable {

    /**
     * Latitude and longitude of this item.
     */
    override val latitude: Double
    /**
     * Clusters copy these coordinates when they are built around an item.
     */
    override val longitude: Double
}
