package com.jalberix.bravaro.remote.model.reports

import com.google.gson.annotations.SerializedName

/**
 * A report template of a resource as the server lists it ("rep"): its id, name and the item
 * class it reports on (ct).
 */
class ReportTemplateModel {
    @SerializedName("id")
    var id: Long = 0L

    @SerializedName("n")
    var name: String? = null

    @SerializedName("ct")
    var type: String? = null
}
