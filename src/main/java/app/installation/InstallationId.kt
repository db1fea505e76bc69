/*
 * Holds an installation id and auth token, both nullable, and prints both values under a custom
 * label.
 */
package app.installation

data class InstallationId(val fid: String?, val authToken: String?) {
    override fun toString(): String = "FirebaseInstallationId(fid=$fid, authToken=$authToken)"
}
