package com.jalberix.bravaro.remote.model.reports

import com.google.gson.annotations.SerializedName

/**
 * A report template with its parameters; params is JSON text holding the bindings ("bind",
 * "bindGr").
 */
class ReportTemplateDetailsModel {
    @SerializedName("id")
    var id: Long = 0L

    @SerializedName("n")
    var name: String? = null

    @SerializedName("ct")
    var type: String? = null

    @SerializedName("p")
    var params: String = "{}"
}
