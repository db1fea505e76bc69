/*
 * Bundles the integer title, description and animation values of one tutorial page.
 */
package track.promo

data class TrackTutorialPage(
    val title: Int,
    val description: Int,
    val animation: Int,
)
