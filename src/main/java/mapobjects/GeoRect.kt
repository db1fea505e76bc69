package mapobjects

import geo.GeoPoint

/** A map region between its south-west and north-east corners. */
class GeoRect(val southWest: GeoPoint, val northEast: GeoPoint)
