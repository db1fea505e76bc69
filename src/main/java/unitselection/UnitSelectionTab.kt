/*
 * Pairs a tab label with the composable content that the tab shows.
 */
package unitselection

import androidx.compose.runtime.Composable

data class UnitSelectionTab(
    val text: String,
    val screen: @Composable () -> Unit
)
