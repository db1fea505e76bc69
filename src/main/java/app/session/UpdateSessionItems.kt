package app.session

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/** Reloads the session's items; force (or the first load) reloads them from the store. */
class UpdateSessionItems(private val preferences: AppPreferences) : UseCase<Unit>() {

    private var force = false
    private var initial = false

    operator fun invoke(force: Boolean, initial: Boolean = false): UpdateSessionItems {
        this.force = force
        this.initial = initial
        return this
    }

    override suspend fun run(): Either<ApiError, Unit> {
        if (force || initial) preferences.reloadData() else preferences.refresh()
        return right(Unit)
    }
}
