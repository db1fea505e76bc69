package app.result

import app.failure.ApiError

/**
 * Only ApiError can be lifted to Left this way.
 */
fun ApiError.left() = Either.Left(this)

/**
 * Any value, including null, can be wrapped as Right.
 */
fun <R> R.right() = Either.Right(this)
