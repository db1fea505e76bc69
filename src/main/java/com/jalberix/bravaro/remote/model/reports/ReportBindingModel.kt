package com.jalberix.bravaro.remote.model.reports

/**
 * The items a report template is bound to, as read from its parameters.
 */
class ReportBindingModel(
    var unitBindings: List<Long>?,
    var groupBindings: List<Long>?,
    var geoFencesBinding: List<String>?,
    var geoFencesGroupBinding: List<String>?,
    var unitsByGroupBinding: List<Long?>?
)
