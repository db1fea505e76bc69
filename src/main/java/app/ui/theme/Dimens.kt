/*
 * Holds the app's fixed dimensions as plain dp and sp values in one object, read directly by
 * components such as SearchTextField, AppSwitchButton and VerticalDivider. Many names carry the
 * same number, yet each is its own val, so changing one never moves another.
 */
package app.ui.theme

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Spacing, sizes and text sizes of the app's screens. */
object Dimens {
    // spacing and padding
    val spaceExtraSmall = 4.dp
    /**
     * SearchTextField uses this as the gap between its icon and text; spacingSmall, spacing and
     * smallPadding share the 8.dp value but are separate.
     */
    val spaceSmall = 8.dp
    val spaceMedium = 16.dp
    val spaceLarge = 24.dp
    val spacingSmall = 8.dp
    val spacingMedium = 16.dp
    val spacing = 8.dp
    /**
     * AppSwitchButton pads its row vertically by this.
     */
    val smallPadding = 8.dp
    val padding = 16.dp
    val margin = 16.dp
    /**
     * AppSwitchButton pads its row horizontally by this.
     */
    val horizontalPadding = 16.dp
    val verticalPadding = 12.dp
    val paddingHorizontal = 16.dp
    val paddingVertical = 12.dp
    val pagePadding = 16.dp
    val pageVerticalPadding = 16.dp
    val topPadding = 16.dp
    val startPadding = 16.dp
    val endPadding = 16.dp
    val itemEndPadding = 16.dp
    val itemPadding = 16.dp
    val buttonPadding = 12.dp
    val iconPadding = 8.dp
    val topSpacing = 16.dp
    val screenTopSpacing = 16.dp
    val titleTopPadding = 16.dp
    val titleSpacing = 8.dp
    val sectionSpacing = 24.dp
    val contentSpacing = 8.dp
    val rowSpacing = 8.dp
    val itemSpacing = 16.dp
    val itemStartSpacing = 16.dp
    val leadingSpacing = 8.dp
    val endSpacing = 16.dp
    val fieldSpacing = 16.dp
    val horizontalSpacing = 8.dp
    val iconSpacing = 8.dp
    val checkboxSpacing = 8.dp
    val widgetSpacing = 8.dp
    val headerBottomPadding = 8.dp
    val gridVerticalPadding = 8.dp
    val listBottomPadding = 16.dp
    val spacerSize = 8.dp
    val spacerWidth = 8.dp
    /**
     * VerticalDivider takes its width from this; dividerHeight below is equal but unlinked.
     */
    val dividerThickness = 1.dp
    val dividerHeight = 1.dp
    val cornerRadius = 8.dp
    val elevation = 4.dp
    val itemHeight = 56.dp
    val listItemHeight = 56.dp
    val rowHeight = 48.dp
    val helperRowHeight = 20.dp
    val widgetHeight = 64.dp
    val iconSize = 40.dp
    val currentIconSize = 64.dp
    /**
     * gridItemSize and itemHeight are both 56.dp by separate values; editing one does not resize
     * the other.
     */
    val gridItemSize = 56.dp
    val dialogWidth = 320.dp

    // text sizes
    val buttonTextSize = 14.sp
    val counterFontSize = 12.sp
    val primaryTextSize = 16.sp
    val secondaryTextSize = 14.sp
    val snackbarTextSize = 14.sp
    val stopButtonTextSize = 14.sp
    val subtitleSize = 14.sp
    val subtitleTextSize = 14.sp
    val textFieldFontSize = 16.sp
    val textLarge = 18.sp
    /**
     * SearchTextField uses this for both the typed text and the empty-field hint, so they stay the
     * same size; textSizeMedium and primaryTextSize are separate 16.sp values.
     */
    val textSize = 16.sp
    val textSizeMedium = 16.sp
    val textSizeSmall = 12.sp
    /**
     * The one 20.sp size here; Typography.title also uses 20.sp but is defined on its own.
     */
    val titleTextSize = 20.sp
    val widgetTextSize = 14.sp
}

/** The space between a screen's top bar and its first row. */
val contentTopSpacing = Dimens.screenTopSpacing
