/*
 * Loads the saved templates, picks the one matching the selected model, and, depending on that
 * template's item type, fetches units, unit groups with units, geofences or geofence groups to
 * pass to the attached view as an item list. Each step runs a use case with a callback and reaches
 * the view only through runOnView. Every error branch only hides the progress indicator. The
 * matched template is stored in the binding field, which the nested callbacks read when they
 * filter. Group and geofence lists are deduplicated and sorted by name, and when the template's
 * group bindings match nothing, a wider list is shown instead.
 */
package app.dialogs

import app.mapper.toGroupInfo
import app.mapper.toModel
import app.mvp.BasePresenter
import app.mapper.toGeoFenceInfo
import app.result.NaturalOrderComparator
import app.usecase.geofences.GetGeoFencesGroupsUseCase
import app.usecase.geofences.GetGeoFencesUseCase
import app.usecase.reports.GetTemplatesUseCase
import app.usecase.reports.GetUnitsForBindingsUseCase
import app.usecase.units.GetGroupsAndUnitsUseCase

/**
 * Each item type has its own use case, and getTemplates is always run first to find the template
 * that decides which of the others runs.
 */
class BindingPresenter(
    private val getUnitsForBindings: GetUnitsForBindingsUseCase,
    private val getGroupsAndUnits: GetGroupsAndUnitsUseCase,
    private val getTemplates: GetTemplatesUseCase,
    private val getGeoFencesGroups: GetGeoFencesGroupsUseCase,
    private val getGeoFences: GetGeoFencesUseCase
) : BasePresenter<ItemListView>(), ItemListPresenter {

    /**
     * Overwritten on every onItemSelected call; it is null when no model was passed or no template
     * matched, and the callbacks below read this field rather than a local copy.
     */
    var binding: TemplateModel? = null

    /**
     * A template matches only when both id and resourceId equal the model's, so a null model
     * always leaves binding null.
     */
    override fun onItemSelected(model: TemplateModel?, item: ItemModel?) {
        getTemplates.execute { result ->
            result.fold(
                {
                    // on an error while loading templates only the progress indicator is hidden
                    runOnView { view -> view.hideProgress() }
                },
                { list ->
                    binding = list.find { template ->
                        model != null && template.id == model.id && template.resourceId == model.resourceId
                    }?.toModel()

                    // A null binding, a null itemType or any other type falls into the empty else
                    // branch, so no further request is made and nothing is shown.
                    when (binding?.itemType) {
                        ItemType.UNITS -> {
                            // The template's unit bindings and units-by-group bindings are handed
                            // to the use case before it runs, and every returned unit becomes a
                            // UNITS item in the order received.
                            getUnitsForBindings.set(binding?.unitBindings, binding?.unitsByGroupBindings).execute {
                                it.fold(
                                    { runOnView { view -> view.hideProgress() } },
                                    { list ->
                                        runOnView { view ->
                                            view.showItems(list.map {
                                                ItemModel(
                                                    it.id,
                                                    it.name,
                                                    iconUrl = it.iconUrl,
                                                    itemType = ItemType.UNITS
                                                )
                                            })
                                        }
                                    })
                            }
                        }
                        ItemType.GROUPS -> {
                            getGroupsAndUnits.execute { result ->
                                result.fold(
                                    { runOnView { view -> view.hideProgress() } },
                                    { pair ->
                                        runOnView { view ->
                                            val items = ArrayList<ItemModel>()
                                            // groups bound to the template; all groups when none of them match
                                            val selectedGroups =
                                                if (binding != null && binding?.groupsBindings != null) {
                                                    // Keeps groups whose id appears in groupsBindings;
                                                    // with bindings [3, 7] and groups 1, 3 and 5, only
                                                    // group 3 survives.
                                                    pair.first.filter { group ->
                                                        binding?.groupsBindings!!.contains(group.id)
                                                    }
                                                } else null
                                            // An empty filter result, or no groupsBindings at all,
                                            // shows every group; with bindings [9] and groups 1, 3
                                            // and 5, all three are shown.
                                            val groups =
                                                if (selectedGroups.isNullOrEmpty()) pair.first else selectedGroups
                                            // distinct depends on ItemModel equality, and a fresh
                                            // NaturalOrderComparator is created for each name
                                            // comparison.
                                            val groupItems =
                                                groups.map { group -> ItemModel.fromGroup(group.toGroupInfo()) }
                                                    .distinct()
                                                    .sortedWith(kotlin.Comparator { lhs, rhs ->
                                                        NaturalOrderComparator().compare(
                                                            lhs.name,
                                                            rhs.name
                                                        )
                                                    })
                                            // Groups come first in the list, sorted, and the units
                                            // follow after them.
                                            items.addAll(groupItems)
                                            // Units from the second half of the pair are added
                                            // unfiltered, undeduplicated and in the order the use
                                            // case returned them.
                                            items.addAll(pair.second.map { unit ->
                                                ItemModel(
                                                    unit.id,
                                                    unit.name,
                                                    iconUrl = unit.iconUrl,
                                                    itemType = ItemType.UNITS
                                                )
                                            })

                                            view.showItems(items)
                                        }
                                    }
                                )
                            }
                        }
                        ItemType.GEOFENCES -> {
                            getGeoFences.execute { result ->
                                result.fold(
                                    { runOnView { view -> view.hideProgress() } },
                                    { fences ->
                                        runOnView { view ->
                                            val fencesForSelectedGroups =
                                                if (binding != null && binding?.groupsBindings != null) {
                                                    // groupsBindings is checked against each fence's own
                                                    // id here, and the same check takes priority over
                                                    // the geofence bindings below.
                                                    fences.filter { fence ->
                                                        binding?.groupsBindings!!.contains(fence.id)
                                                    }
                                                } else null
                                            // Three levels of fallback: fences matched by
                                            // groupsBindings, then fences whose "resourceId_id"
                                            // key is in geoFencesBindings, then all fences. A
                                            // fence with resourceId 12 and id 4 matches the key
                                            // "12_4". If geoFencesBindings exists but matches
                                            // nothing, the filter returns an empty list rather
                                            // than null, so the elvis does not apply and the view
                                            // receives an empty list.
                                            val selectedFences =
                                                if (fencesForSelectedGroups.isNullOrEmpty()) {
                                                    (if (binding != null && binding?.geoFencesBindings != null) {
                                                        fences.filter { fence ->
                                                            binding?.geoFencesBindings!!.contains("${fence.resourceId}_${fence.id}")
                                                        }
                                                    } else null) ?: fences
                                                } else fencesForSelectedGroups
                                            // Each fence is converted with toGeoFenceInfo before
                                            // ItemModel.fromGeoFence, then deduplicated and
                                            // name-sorted the same way as the unit groups.
                                            val groupItems = selectedFences.map { fence ->
                                                ItemModel.fromGeoFence(
                                                    fence.toGeoFenceInfo()
                                                )
                                            }
                                                .distinct()
                                                .sortedWith(kotlin.Comparator { lhs, rhs ->
                                                    NaturalOrderComparator().compare(
                                                        lhs.name,
                                                        rhs.name
                                                    )
                                                })

                                            // Only geofence items are sent for this type; no units
                                            // are appended.
                                            view.showItems(groupItems)
                                        }
                                    }
                                )
                            }
                        }
                        ItemType.GEOFENCES_GROUPS -> {
                            getGeoFencesGroups.execute { result ->
                                result.fold(
                                    { runOnView { view -> view.hideProgress() } },
                                    { groups ->
                                        runOnView { view ->
                                            val groupsForSelected =
                                                if (binding != null && binding?.groupsBindings != null) {
                                                    // Geofence groups are matched on geoFencesGroupId
                                                    // against the same groupsBindings list used for
                                                    // units and fences.
                                                    groups.filter { group ->
                                                        binding?.groupsBindings!!.contains(group.geoFencesGroupId)
                                                    }
                                                } else null
                                            // Same fallback as for geofences, keyed as
                                            // "resourceId_geoFencesGroupId", so a group with
                                            // resourceId 12 and geoFencesGroupId 4 matches "12_4".
                                            // Non-null geoFencesGroupBindings that match nothing
                                            // also produce an empty list, not the full one.
                                            val selectedGroups =
                                                if (groupsForSelected.isNullOrEmpty()) {
                                                    (if (binding != null && binding?.geoFencesGroupBindings != null) {
                                                        groups.filter { group ->
                                                            binding?.geoFencesGroupBindings!!.contains("${group.resourceId}_${group.geoFencesGroupId}")
                                                        }
                                                    } else null) ?: groups
                                                } else groupsForSelected
                                            // Unlike the other branches, each group is passed to
                                            // ItemModel.fromGeoFencesGroup directly, without a
                                            // mapper step.
                                            val groupItems =
                                                selectedGroups.map { ItemModel.fromGeoFencesGroup(it) }
                                                    .distinct()
                                                    .sortedWith(kotlin.Comparator { lhs, rhs ->
                                                        NaturalOrderComparator().compare(
                                                            lhs.name,
                                                            rhs.name
                                                        )
                                                    })

                                            // As with the other branches, showItems runs only in
                                            // the success callback, so the error path and this
                                            // path are the two ways this request ends.
                                            view.showItems(groupItems)
                                        }
                                    }
                                )
                            }
                        }
                        else -> {
                        }
                    }
                })
        }
    }

}
