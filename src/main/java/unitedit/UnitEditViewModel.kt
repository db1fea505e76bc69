/*
 * Holds the edit-form state for one unit and turns UI events into state changes and a save
 * request. bindUnit must run first, either through UnitSelected or directly. It stores the
 * original unit and seeds the state, and later checks for whether the name, rotation or icon
 * changed compare against that stored unit. Each onUiEvent branch updates the single
 * MutableStateFlow, which is exposed read-only as uiState. Save passes the edited fields to
 * updateProperties, which runs the update use case in viewModelScope and writes the outcome to
 * saveStatus; loadUnitIcons fills the icon list in the same way.
 */
package unitedit

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.usecase.AnalyticsPostEvent
import app.usecase.ServiceModule
import app.model.UnitModel
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import validation.isValid
import properties.UpdateUnitProperties
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import access.AccessFlags

class UnitEditViewModel(
        private val updateUnitProperties: UpdateUnitProperties,
        private val analyticsPostEvent: AnalyticsPostEvent,
        private val loadIcons: ServiceModule
) : ViewModel() {



    companion object
    /**
     * The unit as last bound. It is null until bindUnit runs, and while it is null Save does
     * nothing.
     */
    private var unit: UnitModel? = null
    private val state = MutableStateFlow(EventGroup())
    val uiState = state.asStateFlow()

    fun onUiEvent(
            uiEvent: BralaViaViewModel
    ) {
        when (uiEvent) {
            is BralaViaViewModel.NameChanged -> {
                val newName = uiEvent.text
                val currentState = state.value
                // The name is stored before validation, so the typed text stays in state even when
                // it fails the checks below.
                state.value = currentState.copy(name = newName)

                // The checks run in order and the first match wins. "abc" (3 chars) is SHORT, and
                // a 51-char name is INCORRECT. A valid name that differs from the bound one shows
                // VALID, while an unchanged valid name hides the message. With no bound unit, any
                // valid name counts as changed.
                when {
                    newName.length < 4 -> {
                        state.value = state.value.copy(
                            nameValidation = NameValidation.SHORT,
                            showNameValidation = true
                        )
                    }
                    newName.length > 50 || !newName.isValid() -> {
                        state.value = state.value.copy(
                            nameValidation = NameValidation.INCORRECT,
                            showNameValidation = true
                        )
                    }
                    newName != unit?.name -> {
                        state.value = state.value.copy(
                            nameValidation = NameValidation.VALID,
                            showNameValidation = true
                        )
                    }
                    else -> { // valid and same as original name
                        state.value = state.value.copy(
                            nameValidation = NameValidation.VALID,
                            showNameValidation = false
                        )
                    }
                }
            }

            is BralaViaViewModel.Save -> {
                unit?.let {
                    // The name is sent whenever editing is allowed, even if it is unchanged. An
                    // empty icon path becomes null so no icon is sent, and rotation is sent only
                    // when it differs from the original.
                    updateProperties(
                            id = it.id,
                            newName = if (state.value.canEditName){ state.value.name } else { null },
                            iconFile = state.value.newIconPath?.takeIf { it.isNotEmpty() },
                            rotateIcon = if (state.value.iconRotateChanged) state.value.iconRotate else null
                    )
                }
            }

            is BralaViaViewModel.IconRotateChanged -> {
                val isRotated = uiEvent.rotate
                val originalRotation = unit?.isIconRotate == 1
                // This compares against the bound unit, not the previous state, so toggling back
                // to the original value clears iconRotateChanged. A null unit counts as not
                // rotated.
                val rotationChanged = isRotated != originalRotation

                state.value = state.value.copy(
                    iconRotate = isRotated,
                    iconRotateChanged = rotationChanged
                )
            }

            is BralaViaViewModel.IconChanged -> {
                val newIconUrl = uiEvent.url
                // Choosing the icon the unit already has stores an empty path, which Save turns
                // into null, so no icon file is sent.
                val newIconPath = if (newIconUrl != unit?.iconUrl) {
                    uiEvent.file
                } else {
                    ""
                }

                val isRotated = uiEvent.rotate
                val originalRotation = unit?.isIconRotate == 1
                val rotationChanged = isRotated != originalRotation

                state.value = state.value.copy(
                    iconRotate = isRotated,
                    iconRotateChanged = rotationChanged,
                    iconUrl = newIconUrl,
                    newIconPath = newIconPath
                )
            }

            is BralaViaViewModel.UnitSelected -> {
                bindUnit(uiEvent.unit)
            }

            BralaViaViewModel.LoadIcons -> {
                loadUnitIcons()
            }
        }
    }


    fun bindUnit(unit: UnitModel) {
        this.unit = unit
        val userBitmask = unit.userAccessLevel
        val name = unit.name
        // A null access mask grants every permission. Otherwise every bit of the flag's value must
        // be set in the mask.
        val canEditName = userBitmask?.let {
            (it and AccessFlags.EDIT_NAME.value) == AccessFlags.EDIT_NAME.value
        } ?: true

        val canEditOther = userBitmask?.let {
            (it and AccessFlags.EDIT_OTHER.value) == AccessFlags.EDIT_OTHER.value
        } ?: true
        val iconRotate = unit.isIconRotate == 1
        val iconUrl = unit.iconUrl ?: ""
        val canEditIcon = userBitmask?.let {
            (it and AccessFlags.EDIT_IMAGE.value) == AccessFlags.EDIT_IMAGE.value
        } ?: true
        // This builds a fresh EventGroup instead of copying, so validation, save status, loaded
        // icons and any pending icon or rotation change from an earlier unit take EventGroup's
        // defaults.
        state.value = EventGroup(
                name = name,
                canEditName = canEditName,
                iconRotate = iconRotate,
                iconUrl = iconUrl,
                canEditIcon = canEditIcon,
                canEditOther = canEditOther
        )
    }

    private fun loadUnitIcons() {
        viewModelScope.launch {
            // Each emitted Either is handled in turn: Left only logs, and Right replaces the icon
            // list. Every LoadIcons event starts another collection.
            loadIcons.load()
                    .collectLatest { iconFlow ->
                        iconFlow.fold(
                                ifLeft = {
                                    Log.e("UnitEditViewModel", "Could not load icons")
                                },
                                ifRight = {
                                    state.value = state.value.copy(icons = it)
                                }
                        )
                    }
        }
    }

    private fun updateProperties(
            id: Long,
            newName: String?,
            iconFile: String?,
            rotateIcon: Boolean?
    ) {
        viewModelScope.launch {
            updateUnitProperties.update(
                    id = id,
                    name = newName,
                    iconUrl = iconFile,
                    iconRotate = rotateIcon
            ).collectLatest{ result ->
                result.fold(
                        ifRight = {
                            if (newName != null) {
                                // Analytics events follow what was sent: a name posts
                                // unit_change_name and an icon file posts unit_change_icon. A save
                                // that only changes rotation posts no event.
                                analyticsPostEvent(AnalyticsEvent(name = "unit_change_name")).execute()
                            }
                            if (iconFile != null) {
                                analyticsPostEvent(AnalyticsEvent(name = "unit_change_icon")).execute()
                            }
                            viewModelScope.launch {
                                // The status set here stays until the next save result or until
                                // bindUnit replaces the whole state.
                                state.value = state.value.copy(
                                        saveStatus = SaveStatus.SAVED_SUCCESSFULLY
                                )
                            }
                                   },
                        ifLeft = {
                            Log.e("UnitEditViewModel", "Could not update unit properties")
                            viewModelScope.launch {
                                // On failure the error is logged and the status becomes ERROR; the
                                // edited fields are kept, so Save can be sent again.
                                state.value = state.value.copy(
                                        saveStatus = SaveStatus.ERROR
                                )
                            } }
                )
            }

        }
    }
    /**
     * The outcome of the NameChanged checks, stored as nameValidation.
     */
    enum class NameValidation {
        VALID,
        SHORT,
        INCORRECT
    }
}
