package app.remote

import com.jalberix.bravaro.remote.model.Error

/**
 * Each constructor sets exactly one of value and error; isSuccess checks only error.
 */
class Result<T> {
    val value: T?
    val error: Error?

    constructor(error: Error) {
        this.error = error
        value = null
    }

    constructor(value: T) {
        this.value = value
        error = null
    }

    val isSuccess: Boolean
        get() = error == null
}
