package cache

import java.io.File
import java.io.IOException
import java.security.MessageDigest

/**
 * Map tiles kept on disk under a size cap: each entry is one file named by its key's hash; when
 * the cap is passed, the least recently used files go first.
 */
class TileDiskCache private constructor(
    private val directory: File,
    private val maxSize: Long
) {
    private var closed = false

    private fun fileFor(key: String): File {
        val digest = MessageDigest.getInstance("SHA-1").digest(key.toByteArray())
        return File(directory, digest.joinToString("") { "%02x".format(it) })
    }

    @Synchronized
    fun get(key: String): ByteArray? {
        check(!closed) { "cache is closed" }
        val file = fileFor(key)
        if (!file.isFile) return null
        file.setLastModified(System.currentTimeMillis())
        return file.readBytes()
    }

    @Synchronized
    fun put(key: String, data: ByteArray) {
        check(!closed) { "cache is closed" }
        fileFor(key).writeBytes(data)
        trimToSize()
    }

    private fun trimToSize() {
        val files = directory.listFiles()?.filter { it.name != "version" }?.sortedBy { it.lastModified() } ?: return
        var size = files.sumOf { it.length() }
        for (file in files) {
            if (size <= maxSize) break
            size -= file.length()
            file.delete()
        }
    }

    @Synchronized
    @Throws(IOException::class)
    fun close() {
        closed = true
    }

    companion object {
        /** Opens (and makes) the cache in [directory]; entries of another [appVersion] are dropped. */
        @Throws(IOException::class)
        fun open(directory: File, appVersion: Int, valueCount: Int, maxSize: Long): TileDiskCache {
            require(maxSize > 0) { "maxSize <= 0" }
            require(valueCount > 0) { "valueCount <= 0" }
            val versionFile = File(directory, "version")
            if (!directory.isDirectory && !directory.mkdirs()) {
                throw IOException("can't make " + directory)
            }
            val version = appVersion.toString()
            if (versionFile.isFile && versionFile.readText() != version) {
                directory.listFiles()?.forEach { it.delete() }
            }
            val cache = TileDiskCache(directory, maxSize)
            versionFile.writeText(version)
            return cache
        }
    }
}
