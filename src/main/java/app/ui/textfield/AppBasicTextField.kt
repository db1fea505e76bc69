/*
 * Draws a material text field on top of the foundation BasicTextField, so that the inner padding,
 * which the stock field fixes, comes from the caller's contentPadding. The field paints its
 * background and indicator line through modifiers and its label and trailing icon through the
 * decoration box. One interaction source links all three, so focus changes reach the underline and
 * the label together.
 */
package app.ui.textfield

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation

/**
 * A material text field whose inner padding is the caller's [contentPadding] (the stock TextField
 * has no such parameter).
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AppBasicTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    textStyle: TextStyle = TextStyle.Default,
    isError: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: @Composable (() -> Unit)? = null,
    label: @Composable (() -> Unit)? = null,
    singleLine: Boolean = false,
    shape: Shape = TextFieldDefaults.TextFieldShape,
    colors: TextFieldColors = TextFieldDefaults.textFieldColors(),
    contentPadding: PaddingValues = TextFieldDefaults.textFieldWithLabelPadding(),
) {
    // A single source is shared by BasicTextField, indicatorLine and the decoration box; separate
    // sources would leave the underline and label blind to the field's focus. remember keeps it
    // across recompositions, so focus state is not lost when the parent redraws.
    val interactionSource = remember { MutableInteractionSource() }
    // The background is drawn by the modifier in the given shape and is picked by enabled, so a
    // disabled field changes colour even though BasicTextField itself has no background.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .background(colors.backgroundColor(enabled).value, shape)
            .then(
                with(TextFieldDefaults) {
                    // indicatorLine draws the bottom line; its colour follows enabled, isError and
                    // the focus read from interactionSource. The decoration box below gets the
                    // same value, singleLine and visualTransformation, so the label floats and the
                    // text lines up as in a stock field.
                    Modifier.indicatorLine(enabled, isError, interactionSource, colors)
                }
            ),
        enabled = enabled,
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        visualTransformation = visualTransformation,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(colors.cursorColor(isError).value),
        decorationBox = { innerTextField ->
            TextFieldDefaults.TextFieldDecorationBox(
                value = value,
                innerTextField = innerTextField,
                enabled = enabled,
                singleLine = singleLine,
                visualTransformation = visualTransformation,
                interactionSource = interactionSource,
                isError = isError,
                label = label,
                trailingIcon = trailingIcon,
                colors = colors,
                contentPadding = contentPadding,
            )
        },
    )
}
