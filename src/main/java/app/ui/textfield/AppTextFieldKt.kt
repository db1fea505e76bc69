/*
 * Wraps AppBasicTextField in a themed single-line input with a helper row beneath it. The caller
 * owns the text through value and onValueChange, while this composable remembers only its own
 * focus requester, focus flag and password-visibility flag across recompositions. Focus events
 * update the focus flag, which recolours the label, and the Done IME action clears focus through
 * the local focus manager. The trailing slot shows either a visibility toggle for password input
 * or a clear button, and the helper row can show a prefix text and a length counter.
 */
package app.ui.textfield

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.focus.FocusState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import app.ui.theme.AppColors
import app.ui.theme.ThemeColors
import app.ui.theme.Dimens
import app.ui.theme.AppModule
import br.rastreasul.rastreasul.R

/**
 * The value is passed through exactly as given, and maxLength only feeds the counter text below,
 * so length limits are up to the caller's onValueChange.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    contentPadding: PaddingValues = TextFieldDefaults.textFieldWithoutLabelPadding(),
    enabled: Boolean = true,
    showPrefix: Boolean = false,
    prefix: String = "",
    isError: Boolean = false,
    showCounter: Boolean = false,
    maxLength: Int = 0,
    keyboardType: KeyboardType = KeyboardType.Text,
    autofocus: Boolean = false,
    onFocusChanged: ((FocusState) -> Unit)? = null,
    onClear: (() -> Unit)? = null
) {
    val focusRequester = remember { FocusRequester() }
    // Mirrors the field's focus so the label colour recomposes when focus moves in or out.
    val hasFocus = remember { mutableStateOf(false) }
    // Starts false, so password input always begins masked until the trailing icon toggles it.
    val passwordVisible = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current

    // Keyed on Unit, this runs once when the field enters composition, so turning autofocus on
    // later does not request focus; by then the focusRequester modifier below is attached.
    LaunchedEffect(Unit) {
        if (autofocus) {
            focusRequester.requestFocus()
        }
    }

    // Disabled fields use the theme's disabled text colour for the typed text, matching the
    // label's disabled colour below.
    val textColor = if (enabled){
        ThemeColors.current.text
    } else {
        ThemeColors.current.disabledText
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AppBasicTextField(
            value = value,
            onValueChange = onValueChange,
            contentPadding = contentPadding,
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester)
                .onFocusChanged {
                    // The caller's callback runs before hasFocus is updated, and both see every
                    // focus event, not only changes to isFocused.
                    onFocusChanged?.invoke(it)
                    hasFocus.value = it.isFocused
                },
            enabled = enabled,
            textStyle = TextStyle(
                color = textColor,
                fontSize = Dimens.textFieldFontSize
            ),
            isError = isError,
            keyboardOptions = KeyboardOptions.Default.copy(
                keyboardType = keyboardType,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            // Input is masked for password keyboard types until visibility is toggled
            visualTransformation = if ((keyboardType == KeyboardType.Password ||
                keyboardType == KeyboardType.NumberPassword) &&
                !passwordVisible.value
            )
                PasswordVisualTransformation()
            else VisualTransformation.None,

            trailingIcon = {
                when {
                    // The when takes the first matching branch, so a Password field shows the
                    // visibility toggle even if onClear is set; a NumberPassword field is masked
                    // but falls through to the clear-button branch.
                    keyboardType == KeyboardType.Password -> {
                        IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                            Icon(
                                imageVector = ImageVector.vectorResource(if (passwordVisible.value) R.drawable.ic_visibility_off else R.drawable.ic_visibility),
                                tint = AppColors.iconTint,
                                contentDescription = ""
                            )
                        }
                    }

                    // The clear button appears only when a callback exists and there is text; with
                    // value "" the trailing slot stays empty.
                    onClear != null && value.isNotEmpty() -> {
                        IconButton(onClick = { onClear() }) {
                            Icon(
                                imageVector = AppModule.clearIcon(),
                                contentDescription = null,
                                tint = ThemeColors.current.text
                            )
                        }
                    }
                }
            },
            label = {
                if (label != null) {
                    // Priority is disabled, then error, then focus: a disabled field with isError
                    // true still gets the disabled colour, and an enabled focused field with an
                    // error shows the error colour.
                    val labelColor = if (enabled) {
                        when {
                            isError -> AppColors.error
                            hasFocus.value -> AppColors.accent
                            else -> ThemeColors.current.secondaryText
                        }
                    } else {
                        ThemeColors.current.disabledText
                    }
                    Text(
                        text = label,
                        color = labelColor,
                        fontSize = Dimens.counterFontSize,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(0.dp),
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = ThemeColors.current.background,
                unfocusedIndicatorColor = AppColors.unfocusedIndicator
            ),
        )

        // The row keeps a fixed height even when neither prefix nor counter is shown, so the
        // field's overall height does not jump when they toggle.
        Row(
            modifier = Modifier
                .height(Dimens.helperRowHeight)
                .padding(start = Dimens.horizontalPadding, end = Dimens.horizontalPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // With both texts shown, the 2f and 1f weights split the row width so the prefix gets
            // two thirds and the counter one third.
            if (showPrefix) {
                Text(
                    text = prefix,
                    color = if (isError) AppColors.error else ThemeColors.current.secondaryText,
                    modifier = Modifier.weight(2f),
                    fontSize = Dimens.counterFontSize
                )
            }
            // The counter reads value.length against maxLength, so "abc" with maxLength 10 shows
            // "3/10", and with the default maxLength of 0 it shows "3/0"; it turns the error
            // colour only through isError, not by comparing the two numbers.
            if (showCounter) {
                Text(
                    text = "${value.length}/$maxLength",
                    color = if (isError) AppColors.error else ThemeColors.current.secondaryText,
                    modifier = Modifier.weight(1f),
                    fontSize = Dimens.counterFontSize,
                    textAlign = TextAlign.End
                )
            }
        }
    }
}
