package app.unitedit.icons.model

/** What the icon screen tells its host: it opened, or an icon (its url and library file) was chosen. */
sealed class UiEvent {
    object Init : UiEvent()
    data class IconSelected(val url: String, val iconName: String, val isRotatable: Boolean) : UiEvent()
}
