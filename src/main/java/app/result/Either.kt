/*
 * Two-case sealed result; fold applies whichever function matches the held value, returning Any.
 */
package app.result

sealed class Either<out L, out R> {
    data class Left<L>(val l: L) : Either<L, Nothing>()
    data class Right<R>(val r: R) : Either<Nothing, R>()

    fun fold(ifLeft: (L) -> Any, ifRight: (R) -> Any): Any = when (this) {
        is Left -> ifLeft(this.l)
        is Right -> ifRight(this.r)
    }
}
