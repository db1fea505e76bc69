/*
 * Shorthand builders: left wraps only ApiError, right wraps any value.
 */
package app.result

import app.error.ApiError

fun left(error: ApiError) = Either.Left(error)

fun <R> right(value: R) = Either.Right(value)
