/*
 * Events the unit editor's screens send to its view model: a typed name, a save request, icon
 * choice and rotation, a picked unit, and a request to load the icons.
 */
package unitedit

import app.model.UnitModel

/** What the unit editor's screens tell its view model. */
sealed class BralaViaViewModel {
    data class NameChanged(val text: String) : BralaViaViewModel()
    object Save : BralaViaViewModel()
    data class IconRotateChanged(val rotate: Boolean) : BralaViaViewModel()
    data class IconChanged(val url: String, val file: String, val rotate: Boolean) : BralaViaViewModel()
    data class UnitSelected(val unit: UnitModel) : BralaViaViewModel()
    object LoadIcons : BralaViaViewModel()
}
