package app.map.google

import cache.TileDiskCache
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider

/** Serves tiles of the layer [name] from the disk cache, fetching and storing the ones it lacks. */
class CachingTileProvider(
    private val name: String,
    private val provider: TileProvider,
    private val cache: TileDiskCache
) : TileProvider {

    override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
        val key = name + "_" + zoom + "_" + x + "_" + y
        val size = 256
        try {
            val cached = cache.get(key)
            if (cached != null) {
                return Tile(size, size, cached)
            }
        } catch (e: Exception) {
            // A closed or broken cache falls back to the network
        }
        val tile = provider.getTile(x, y, zoom)
        val data = tile?.data
        if (data != null) {
            try {
                cache.put(key, data)
            } catch (e: Exception) {
                // The tile is still shown when it can't be stored
            }
        }
        return tile
    }
}
