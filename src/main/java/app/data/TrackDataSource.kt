/*
 * Declares track data access built on Command values: tracks per unit and interval, texts per
 * unit, single items, template sets, paged fetching and export.
 */
package app.data

import app.command.Command
import app.command.CommandTemplate2
import app.api.ApiException2

interface TrackDataSource {

    fun getTracks(unitId: Long, intervalMs: Long): List<Command>
    fun getTextsByUnit(ignoreTime: LongArray): Map<Long, List<String>>
    fun getItem(id: Long, trackId: String): Command
    fun getIds(unitId: Long): Set<CommandTemplate2>

    /**
     * Returns Any, so callers must cast the result themselves.
     */
    fun fetchPage(
        timeoutMs: Long,
        maxCount: Long,
        minCount: Long,
        page: Int
    ): Any

    /**
     * Returns nothing and can throw ApiException2; unitId is a LongArray and the times are
     * Strings.
     */
    @Throws(ApiException2::class)
    fun exportData(
        unitId: LongArray,
        startTime: String,
        endTime: String
    )
}
