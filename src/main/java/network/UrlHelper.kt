package network

/**
 * Gives the Bravaro server base address that the remote repositories call.
 */
interface UrlHelper {
    fun baseUrl(): String

    fun getUrl(): String = baseUrl()
}
