/*
 * Holds fixed integer masks and flag values, each exposed through a getter that returns the
 * private constant unchanged. Nothing here holds state, so the getters can be called in any order
 * and always give the same result.
 */
package app.sync

object MapFlags {
    /**
     * COLOR_MASK covers bits 16–23, and every LINE through UNIT and MAP_* value below lies inside
     * it; for example, UNIT_FLAG & COLOR_MASK == UNIT_FLAG.
     */
    private const val COLOR_MASK = 0x00FF0000
    /**
     * TYPE_MASK covers bits 24–25 and STATE_FLAG is bit 27, so neither overlaps COLOR_MASK.
     */
    private const val TYPE_MASK = 0x03000000
    /**
     * Same value as TYPE_MASK, so masking with either gives the same result.
     */
    private const val LEGACY_TYPE_MASK = 0x03000000
    private const val STATE_FLAG = 0x08000000
    /**
     * LINE through UNIT are the counts 1 to 12 shifted left by 16, not single bits. Compare them
     * as whole values; OR-ing them merges them, since LINE_FLAG | POINT_FLAG equals AREA_FLAG.
     */
    private const val LINE_FLAG = 0x00010000
    private const val POINT_FLAG = 0x00020000
    private const val AREA_FLAG = 0x00030000
    private const val ZONE_FLAG = 0x00040000
    private const val ROUTE_FLAG = 0x00050000
    private const val GEOFENCE_FLAG = 0x00060000
    private const val ALARM_FLAG = 0x00070000
    private const val EVENT_FLAG = 0x00080000
    private const val REPORT_FLAG = 0x00090000
    private const val TRACK_FLAG = 0x000A0000
    private const val DRIVER_FLAG = 0x000B0000
    private const val UNIT_FLAG = 0x000C0000
    /**
     * MAP_FLAG_ALT repeats this value. Every MAP_* value up to 0x00290000 has the 0x00200000 bit
     * set and none of LINE through UNIT has it, so value & MAP_FLAG tells the two sets apart.
     */
    private const val MAP_FLAG = 0x00200000
    private const val MAP_FLAG_ALT = 0x00200000
    private const val MAP_LAYER_FLAG = 0x00210000
    private const val MAP_ROUTE_FLAG = 0x00220000
    private const val MAP_MARKER_FLAG = 0x00230000
    private const val MAP_POLY_FLAG = 0x00240000
    private const val MAP_CIRCLE_FLAG = 0x00250000
    private const val MAP_TEXT_FLAG = 0x00260000
    private const val MAP_ICON_FLAG = 0x00270000
    private const val MAP_IMAGE_FLAG = 0x00280000
    private const val MAP_OVERLAY_FLAG = 0x00290000

    fun getAlarmFlag() = ALARM_FLAG

    fun getMapMarkerFlag() = MAP_MARKER_FLAG

    fun getUnitFlag() = UNIT_FLAG

    fun getLineFlag() = LINE_FLAG

    fun getEventFlag() = EVENT_FLAG

    fun getZoneFlag() = ZONE_FLAG

    fun getGeofenceFlag() = GEOFENCE_FLAG

    fun getAreaFlag() = AREA_FLAG

    fun getRouteFlag() = ROUTE_FLAG

    fun getPointFlag() = POINT_FLAG

    fun getMapOverlayFlag() = MAP_OVERLAY_FLAG

    fun getMapIconFlag() = MAP_ICON_FLAG

    fun getMapTextFlag() = MAP_TEXT_FLAG

    fun getMapCircleFlag() = MAP_CIRCLE_FLAG

    fun getMapPolyFlag() = MAP_POLY_FLAG

    fun getMapLayerFlag() = MAP_LAYER_FLAG

    fun getMapRouteFlag() = MAP_ROUTE_FLAG

    fun getColorMask() = COLOR_MASK

    fun getLegacyTypeMask() = LEGACY_TYPE_MASK

    fun getTypeMask() = TYPE_MASK

    fun getStateFlag() = STATE_FLAG

    fun getReportFlag() = REPORT_FLAG

    fun getMapFlag() = MAP_FLAG

    fun getMapFlagAlt() = MAP_FLAG_ALT

    fun getTrackFlag() = TRACK_FLAG

    fun getDriverFlag() = DRIVER_FLAG
}
