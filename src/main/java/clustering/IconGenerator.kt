package clustering

import android.graphics.Bitmap

/** Draws the map icons of clusters and of single items. */
interface IconGenerator<T : ClusterItem> {
    fun getClusterIcon(cluster: Cluster<T>): Bitmap

    fun getItemIcon(clusterItem: T): Bitmap
}
