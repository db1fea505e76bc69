package app.tracking

import android.content.res.Resources
import tracking.MapTypeTitles

/** The name of a map layer, by its map type. */
object MapTypeFormatter {
    fun titleOf(mapType: Int, resources: Resources): String = resources.getString(MapTypeTitles.titleRes(mapType))
}

/** The name of a map layer, by its title string. */
object MapTypeNames {
    fun format(resId: Int, resources: Resources): String = resources.getString(resId)
}
