package base

/**
 * Base of the repositories: execute runs a blocking data operation, executeSuspend a suspending
 * one, and each returns the operation's result. Failures are thrown on to the calling use case,
 * which turns them into an ApiError.
 */
abstract class BaseRepository {

    protected fun <T> execute(block: () -> T): T = block()

    protected suspend fun <T> executeSuspend(block: suspend () -> T): T = block()
}
