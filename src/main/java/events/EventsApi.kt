package events

import batch.BatchRequest

/**
 * The server's event subscription calls (events/update_units), queued on a batch: which items'
 * events (trips, ignition, fuel level, sensors) the session's state updates carry. With basic set
 * only the movement (trips) of an item is watched.
 */
interface EventsApi {

    /** The watched units become exactly these. */
    fun addUnitsStateEvents(batch: BatchRequest, unitIds: Set<Long>, basic: Boolean): BatchRequest

    fun addUnitsEvents(batch: BatchRequest, unitIds: Set<Long>, basic: Boolean): BatchRequest

    fun addResourcesEvents(batch: BatchRequest, resourceIds: Set<Long>): BatchRequest

    fun addItems(batch: BatchRequest, itemIds: LongArray, basic: Boolean): BatchRequest

    fun removeItems(batch: BatchRequest, itemIds: LongArray): BatchRequest
}
