package app.unitcard.widget

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.unit.dp
import app.ui.theme.Dimens
import components.VerticalSeparator
import app.ui.theme.ThemeColors
import app.ui.theme.dividerColor

/**
 * Widget of the unit card: an optional icon and text on a rounded background.
 *
 * Parameters:
 * @param icon Can be null. If not then the icon is drawn tinted with [contentColor].
 * @param text Can be null. If not then the text is displayed; a divider separates it from the
 * icon when both are present.
 * @param backgroundColor Background color of the widget.
 * @param contentColor Tint of the icon.
 * @param progressColor Can be null. If not then widget will end with a triangular corner in this
 * color; else widget will end with just divider.
 */
@Composable
fun UnitCardWidget(
    icon: Painter?,
    text: AnnotatedString?,
    backgroundColor: Color,
    modifier: Modifier = Modifier,
    contentColor: Color = ThemeColors.current.textColor,
    progressColor: Color? = null,
) {
    // The rounded background covers the whole row, including the corner piece drawn at the end.
    Box(
        modifier = modifier.background(
            backgroundColor,
            RoundedCornerShape(Dimens.cornerRadius),
        )
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .height(Dimens.widgetHeight),
        ) {
            // The leading divider is always drawn, whatever the content.
            VerticalSeparator(
                color = dividerColor,
            )
            icon?.let {
                Image(it, contentDescription = "", colorFilter = ColorFilter.tint(contentColor))
            }
            // The middle divider appears only when both icon and text are shown.
            if (icon != null && text != null) {
                VerticalSeparator(
                    color = dividerColor,
                )
            }
            text?.let {
                Text(
                    text = text,
                    style = TextStyle(baselineShift = BaselineShift(0.1f)),
                )
            }
            // A progress corner replaces the trailing divider; the two are never drawn together.
            if (progressColor != null) {
                // Corner piece rounded on the end side only
                Box(
                    modifier = Modifier
                        .width(Dimens.widgetHeight / 2)
                        .height(Dimens.widgetHeight)
                        .clip(
                            RoundedCornerShape(
                                0.dp,
                                Dimens.cornerRadius,
                                Dimens.cornerRadius,
                                0.dp,
                            )
                        )
                ) {
                    Canvas(
                        modifier = Modifier.matchParentSize()
                    ) {
                        // Size is the Box's size in pixels, so the triangles scale with the widget
                        // height.
                        val width = size.width
                        val height = size.height

                        // Bottom-right half of the corner piece
                        val trianglePath = Path().apply {
                            // Start at the bottom-left corner
                            moveTo(0f, height)
                            // Draw to the top-right corner
                            lineTo(width, 0f)
                            // Draw to the bottom-right corner
                            lineTo(width, height)
                            // Close the path back to the bottom-left corner
                            close()
                        }

                        // Draw the filled triangle with the progress color
                        drawPath(
                            path = trianglePath,
                            color = progressColor,
                        )

                        // Top-left half of the corner piece
                        val backgroundTrianglePath = Path().apply {
                            // Start at the top-left corner
                            moveTo(0f, 0f)
                            // Draw to the bottom-left corner
                            lineTo(0f, height)
                            // Draw to the top-right corner
                            lineTo(width, 0f)
                            // Close the path back to the top-left corner
                            close()
                        }

                        // Draw the filled triangle with the background color
                        drawPath(
                            path = backgroundTrianglePath,
                            color = backgroundColor,
                        )
                    }
                }
            } else {
                VerticalSeparator(
                    color = dividerColor,
                )
            }
        }
    }
}
