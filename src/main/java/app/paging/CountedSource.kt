package app.paging

import iu.g_2

/**
 * A paged source that also reports its total item count.
 */
interface CountedSource<T: Any> {
    val count: Int

    fun getPagingData(): g_2<T>
}
