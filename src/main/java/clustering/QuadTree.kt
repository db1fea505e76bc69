/*
 * Indexes items by their unit-square point in a tree of boxes: each leaf holds items until it
 * passes 50, then splits into four quarters that take its items over. search visits only boxes
 * that meet the query and keeps items whose point lies inside it; clear resets the tree to one
 * empty leaf.
 */
package clustering

/** A point quad tree over a box of the unit square: items are found by the box they fall in. */
class QuadTree<T : Locatable>(minX: Double, maxX: Double, minY: Double, maxY: Double) {
    private val root = Node<T>(Bounds(minX, maxX, minY, maxY), 0)
    private var count = 0

    fun add(item: T) {
        // Items whose point falls outside the root box are dropped and not counted.
        if (root.bounds.contains(item.point)) {
            root.add(item, item.point)
            count++
        }
    }

    fun clear() {
        root.clear()
        count = 0
    }

    fun search(searchBounds: Bounds): List<T> {
        val results = ArrayList<T>()
        root.search(searchBounds, results)
        return results
    }

    fun size(): Int = count

    private class Node<T : Locatable>(val bounds: Bounds, private val depth: Int) {
        /**
         * The node is a leaf while this is non-null; split sets it to null, and children then
         * holds everything.
         */
        private var items: MutableList<Pair<T, Point2>>? = ArrayList()
        private var children: List<Node<T>>? = null

        fun add(item: T, point: Point2) {
            val nodes = children
            if (nodes != null) {
                childFor(nodes, point).add(item, point)
                return
            }
            val list = items!!
            list.add(item to point)
            // At depth 40 the node stays a leaf and keeps every further item in its list.
            if (list.size > MAX_ELEMENTS && depth < MAX_DEPTH) {
                split()
            }
        }

        private fun childFor(nodes: List<Node<T>>, point: Point2): Node<T> {
            // The index matches the order in split: x at or past midX adds 1, and y at or past
            // midY adds 2. For example, a point with x = midX and y < midY goes to node 1, whose
            // box starts at midX.
            val index = (if (point.x < bounds.midX) 0 else 1) + (if (point.y < bounds.midY) 0 else 2)
            return nodes[index]
        }

        private fun split() {
            val nodes = listOf(
                Node<T>(Bounds(bounds.minX, bounds.midX, bounds.minY, bounds.midY), depth + 1),
                Node<T>(Bounds(bounds.midX, bounds.maxX, bounds.minY, bounds.midY), depth + 1),
                Node<T>(Bounds(bounds.minX, bounds.midX, bounds.midY, bounds.maxY), depth + 1),
                Node<T>(Bounds(bounds.midX, bounds.maxX, bounds.midY, bounds.maxY), depth + 1)
            )
            val old = items!!
            items = null
            children = nodes
            old.forEach { (item, point) -> childFor(nodes, point).add(item, point) }
        }

        fun search(searchBounds: Bounds, results: MutableList<T>) {
            if (!bounds.intersects(searchBounds)) return
            children?.forEach { it.search(searchBounds, results) }
            items?.forEach { (item, point) -> if (searchBounds.contains(point)) results.add(item) }
        }

        fun clear() {
            children = null
            items = ArrayList()
        }
    }

    private companion object {
        const val MAX_ELEMENTS = 50
        const val MAX_DEPTH = 40
    }
}
