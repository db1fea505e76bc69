/*
 * Each method maps enabled and the ToggleableState to one of the constructor colours and wraps it
 * with rememberUpdatedState, so the returned State follows the current choice across
 * recompositions. When enabled, boxes and borders use only two colours: the unchecked one for Off,
 * and the checked one for both On and Indeterminate. When disabled, the three states are told
 * apart more finely.
 */
package app.visibility

import androidx.compose.material.CheckboxColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.state.ToggleableState

/** A checkbox's colours for each of its states, enabled or not. */
class AppCheckboxColors(
    private val checkedBorderColor: Color,
    private val checkedBoxColor: Color,
    private val checkedCheckmarkColor: Color,
    private val uncheckedCheckmarkColor: Color,
    private val uncheckedBoxColor: Color,
    private val disabledCheckedBoxColor: Color,
    private val disabledUncheckedBoxColor: Color,
    private val disabledIndeterminateBoxColor: Color,
    private val uncheckedBorderColor: Color,
    private val disabledBorderColor: Color,
    private val disabledIndeterminateBorderColor: Color,
) : CheckboxColors {

    /**
     * The checkmark ignores enabled: Off gives the unchecked colour, while On and Indeterminate
     * give the checked one.
     */
    @Composable
    override fun checkmarkColor(state: ToggleableState): State<Color> =
        rememberUpdatedState(if (state == ToggleableState.Off) uncheckedCheckmarkColor else checkedCheckmarkColor)

    @Composable
    override fun boxColor(enabled: Boolean, state: ToggleableState): State<Color> = rememberUpdatedState(
        when {
            enabled && state == ToggleableState.Off -> uncheckedBoxColor
            enabled -> checkedBoxColor
            // When disabled, On, Indeterminate and Off each get their own box colour.
            state == ToggleableState.On -> disabledCheckedBoxColor
            state == ToggleableState.Indeterminate -> disabledIndeterminateBoxColor
            else -> disabledUncheckedBoxColor
        }
    )

    @Composable
    override fun borderColor(enabled: Boolean, state: ToggleableState): State<Color> = rememberUpdatedState(
        when {
            enabled && state == ToggleableState.Off -> uncheckedBorderColor
            enabled -> checkedBorderColor
            // When disabled, Indeterminate has its own border colour, while On and Off share
            // disabledBorderColor.
            state == ToggleableState.Indeterminate -> disabledIndeterminateBorderColor
            else -> disabledBorderColor
        }
    )
}
