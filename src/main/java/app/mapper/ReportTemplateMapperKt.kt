/*
 * Builds report template details from the server model and separately mapped bindings, and copies
 * a binding model's lists into binding data.
 */
package app.mapper

import com.jalberix.bravaro.data.repository.reports.ReportBindingsData
import com.jalberix.bravaro.data.repository.reports.ReportTemplateDetailsData
import com.jalberix.bravaro.remote.model.reports.ReportBindingModel
import com.jalberix.bravaro.remote.model.reports.ReportTemplateDetailsModel

/**
 * Only the model's id is kept; bindings may be null and are passed through unchanged.
 */
fun map(model: ReportTemplateDetailsModel, bindings: ReportBindingsData?): ReportTemplateDetailsData =
    ReportTemplateDetailsData(model.id, bindings)

/** The template's bindings; unit ids of the group bindings that are null are left out. */
fun mapBindings(model: ReportBindingModel): ReportBindingsData = ReportBindingsData(
    units = model.unitBindings,
    groups = model.groupBindings,
    geoFences = model.geoFencesBinding,
    geoFencesGroups = model.geoFencesGroupBinding,
    unitsByGroup = model.unitsByGroupBinding?.filterNotNull()
)
