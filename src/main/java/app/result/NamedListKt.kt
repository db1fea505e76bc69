/*
 * Returns a new list of Named items in natural name order.
 */
package app.result

fun <T : Named> List<T>.sortedByName(): List<T> = this.sortedWith(::compareByName)

private fun compareByName(a: Named, b: Named): Int {
    return NaturalOrderComparator().compare(a.name, b.name)
}
