package ui

/**
 * The filter settings of the geofence groups page, which the page hands to its presenter
 * (AppComponent.filters()).
 */
class Filters
