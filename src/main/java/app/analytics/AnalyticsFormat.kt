package app.analytics

/** A count as analytics parameters carry it. */
fun formatCount(count: Int): String = count.toString()
