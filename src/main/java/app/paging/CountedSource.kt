/*
 * Gives an item count together with a flow of paging data of type T.
 */
package app.paging

import kotlinx.coroutines.flow.Flow

interface CountedSource<T: Any> {
    val count: Int

    fun getPagingData(): Flow<T>
}
