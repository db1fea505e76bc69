/*
 * Base type for anything sortable by its abstract string name.
 */
package app.result

abstract class Named {
    abstract val name: String
}
