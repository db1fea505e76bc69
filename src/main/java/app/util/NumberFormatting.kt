package app.util

import java.text.NumberFormat

/** The number with the locale's digit grouping, e.g. 12,345. */
fun Long.formatNumber(): String = NumberFormat.getIntegerInstance().format(this)
