/*
 * Holds either a success value or an API error; each constructor sets one and leaves the other
 * null. isSuccess depends only on error, so a success holding null still counts as success.
 */
package app.remote

import com.jalberix.bravaro.remote.model.Error

class Result<T> {
    val value: T?
    val error: Error?

    constructor(errorMessage: Error) {
        this.error = errorMessage
        value = null
    }

    constructor(success: T) {
        this.value = success
        error = null
    }

    val isSuccess: Boolean
        get() = error == null
}
