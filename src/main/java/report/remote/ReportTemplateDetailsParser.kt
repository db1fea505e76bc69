/*
 * Turns a JSON array of report templates into a list of ReportTemplateDetailsData. When
 * ErrorParser.parseError finds an error in the payload, that error is returned as the result.
 * Otherwise, each array element is deserialized into a model, and the model's params string is
 * parsed as JSON. The unit, unit-group, geozone and geozone-group id lists under "bind" and the
 * "bindGr" list are collected into a ReportBindingModel. Each model is mapped together with its
 * bindings into one data item, and the items keep the order of the input array.
 */
package report.remote

import app.mapper.map
import app.mapper.mapBindings
import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.Result
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jalberix.bravaro.data.repository.reports.ReportTemplateDetailsData
import com.jalberix.bravaro.remote.model.reports.ReportBindingModel
import com.jalberix.bravaro.remote.model.reports.ReportTemplateDetailsModel

class ReportTemplateDetailsParser(gson: Gson) : JsonResponseParser<List<ReportTemplateDetailsData>>(gson) {
    override fun parse(json: JsonElement?): Result<List<ReportTemplateDetailsData>> {
        // Template models are deserialized with this new Gson instance, not with the gson passed
        // to the constructor.
        val parser = Gson()
        val parseError = ErrorParser.parseError(json)
        if (parseError != null) {
            return Result<List<ReportTemplateDetailsData>>(parseError)
        }
        val result = ArrayList<ReportTemplateDetailsData>()
        // After the error check, the payload is read as a top-level array, with one template per
        // element.
        for (jsonElement in json!!.getAsJsonArray()) {
            val model = parser.fromJson<ReportTemplateDetailsModel>(
                jsonElement, ReportTemplateDetailsModel::class.java
            )
            // params holds a JSON string that carries the binding lists, so it is parsed
            // separately from the model.
            val toJsonObject = JsonParser().parse(model.params)
            // All five binding fields start as null. A field is set only when its key is present
            // with a non-empty array, so a missing list and an empty list both stay null.
            val reportBindingModel =
                ReportBindingModel(null, null, null, null, null)

            // The "bind" key must be present, non-null and a JSON object before any of the four
            // lists inside it are read.
            if ((!toJsonObject.isJsonNull) && (toJsonObject.asJsonObject.has("bind")) && (!toJsonObject.asJsonObject.get(
                    "bind"
                ).isJsonNull) && (toJsonObject.asJsonObject.get("bind").isJsonObject)
            ) {
                val asJsonObject = toJsonObject.asJsonObject.getAsJsonObject("bind")
                if (asJsonObject.has("avl_unit")) {
                    val arrayList1: MutableList<Long> = ArrayList()
                    if ((!asJsonObject.get("avl_unit").isJsonNull) && (asJsonObject.get(
                            "avl_unit"
                        ).asJsonArray.size() > 0)
                    ) {
                        for (bindUnitElement in asJsonObject.getAsJsonArray("avl_unit")) {
                            // Only unit ids are read element by element inside a catch. An element
                            // that cannot be read as a long is skipped, with its stack trace
                            // printed, and the rest are kept; for example, [1,"x",3] gives [1,3].
                            try {
                                val asUnitId = bindUnitElement.asLong
                                arrayList1.add(asUnitId)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        reportBindingModel.unitBindings = arrayList1
                    }
                }
                if (asJsonObject.has("avl_unit_group")) {
                    val arrayList2: MutableList<Long> = ArrayList()
                    if ((!asJsonObject.get("avl_unit_group").isJsonNull) && (asJsonObject.get(
                            "avl_unit_group"
                        ).asJsonArray.size() > 0)
                    ) {
                        for (bindGroupElement in asJsonObject.getAsJsonArray("avl_unit_group")) {
                            // Group ids are not wrapped in a catch, so a non-numeric element
                            // throws out of parse and no list is returned.
                            val asUnitGroupId = bindGroupElement.asLong
                            arrayList2.add(asUnitGroupId)
                        }
                        reportBindingModel.groupBindings = arrayList2
                    }
                }
                if (asJsonObject.has("avl_geozone")) {
                    val arrayList3: MutableList<String> = ArrayList()
                    if ((!asJsonObject.get("avl_geozone").isJsonNull) && (asJsonObject.get(
                            "avl_geozone"
                        ).asJsonArray.size() > 0)
                    ) {
                        for (bindGeozoneElement in asJsonObject.getAsJsonArray("avl_geozone")) {
                            // asString also accepts numeric primitives and turns them into text;
                            // for example, 5 becomes "5".
                            val asGeoFenceBinding: String = bindGeozoneElement.asString
                            arrayList3.add(asGeoFenceBinding)
                        }
                        reportBindingModel.geoFencesBinding = arrayList3
                    }
                }
                if (asJsonObject.has("avl_geozones_group")) {
                    val arrayList4: MutableList<String> = ArrayList()
                    if ((!asJsonObject.get("avl_geozones_group").isJsonNull) && (asJsonObject.get(
                            "avl_geozones_group"
                        ).asJsonArray.size() > 0)
                    ) {
                        for (bindGeozoneGroupElement in asJsonObject.getAsJsonArray("avl_geozones_group")) {
                            val asGeoFenceGroupBinding: String = bindGeozoneGroupElement.asString
                            arrayList4.add(asGeoFenceGroupBinding)
                        }
                        reportBindingModel.geoFencesGroupBinding = arrayList4
                    }
                }
            }

            // "bindGr" sits at the top level of params, next to "bind", and must be an array
            // rather than an object.
            if ((!toJsonObject.isJsonNull) && (toJsonObject.asJsonObject.has("bindGr")) && (!toJsonObject.asJsonObject.get(
                    "bindGr"
                ).isJsonNull) && (toJsonObject.asJsonObject.get("bindGr").isJsonArray)
            ) {
                val asJsonArray = toJsonObject.asJsonObject.getAsJsonArray("bindGr")
                val arrayList5: MutableList<Long?> = ArrayList<Long?>()
                // An empty bindGr array leaves unitsByGroupBinding as null.
                if (asJsonArray.size() > 0) {
                    for (groupsElement in asJsonArray) {
                        val asUnitsBindingId = groupsElement.asLong
                        arrayList5.add(asUnitsBindingId)
                    }
                    reportBindingModel.unitsByGroupBinding = arrayList5
                }
            }
            // mapBindings converts the collected bindings, and map combines them with the
            // deserialized model into one list entry.
            result.add(map(model, mapBindings(reportBindingModel)))
        }
        // An empty input array produces a successful result holding an empty list.
        return Result<List<ReportTemplateDetailsData>>(result)
    }
}
