package unitedit

import com.jalberix.bravaro.domain.entities.UnitIconsModel

/**
 * The unit editor's state: the name with its check, the icon (the chosen library file in
 * [newIconPath]), the icon's rotation, what the user may change, the icon library and how the
 * last save went.
 */
data class EventGroup(
    val name: String = "",
    val canEditName: Boolean = false,
    val iconRotate: Boolean = false,
    val iconUrl: String = "",
    val canEditIcon: Boolean = false,
    val canEditOther: Boolean = false,
    val nameValidation: UnitEditViewModel.NameValidation = UnitEditViewModel.NameValidation.VALID,
    val showNameValidation: Boolean = false,
    val newIconPath: String? = null,
    val iconRotateChanged: Boolean = false,
    val icons: UnitIconsModel? = null,
    val saveStatus: SaveStatus? = null,
)
