package mapobjects

/** A camera as map screens keep it, whatever the map engine. */
class CameraPosition2(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var zoom: Float = 0f,
    var bearing: Float = 0f
)
