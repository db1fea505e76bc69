package faq.core

/**
 * Told when the FAQ is opened for the first time on this installation; keeps when that was.
 */
object FaqFirstStart {

    var firstStartTime: Long = 0L
        private set

    fun onFirstStart() {
        firstStartTime = System.currentTimeMillis()
    }
}
