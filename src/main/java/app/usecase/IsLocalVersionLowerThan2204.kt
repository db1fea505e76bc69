package app.usecase

import app.session.SessionLocal

/** Whether the server's build is older than 2204. */
class IsLocalVersionLowerThan2204(
    private val sessionLocal: SessionLocal
) {
    operator fun invoke(): Boolean = sessionLocal.isVersionAllowed2204
}
