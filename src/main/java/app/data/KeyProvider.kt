package app.data

interface KeyProvider {
    /**
     * Array<String> is mutable, so callers can change elements of the array they receive.
     */
    val keys: Array<String>
}
