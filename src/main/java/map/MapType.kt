package map

/**
 * The map layers; [id] is the value stored as the map layer setting. The four Google layers carry
 * Google's own map type numbers.
 */
enum class MapType(val id: Int) {
    JALBERIX_MAPS(0),
    GOOGLE_MAPS(1),
    GOOGLE_MAPS_SATELLITE(2),
    GOOGLE_MAPS_TERRAIN(3),
    GOOGLE_MAPS_HYBRID(4),
    OSM(5),
    YANDEX(6),
    /** The session's render overlay drawn above the base layer. */
    JALBERIX_RENDER(7);

    companion object {
        fun isValid(id: Int): Boolean = values().any { it.id == id }
    }
}
