package app.util

import java.text.NumberFormat

/** The number as the user's locale writes it (digit grouping included). */
fun Int.toDisplayString(): String = NumberFormat.getIntegerInstance().format(this)
