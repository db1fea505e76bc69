/*
 * Describes what a snackbar shows, with factories for a visible info state, a visible error state
 * and a hidden state.
 */
package ui.snackbar

import androidx.annotation.StringRes
import br.rastreasul.rastreasul.R

data class SnackbarUiState(
    val visible: Boolean,
    val status: SnackbarStatus,
    val stringResourceId: Int,
) {
    companion object {
        fun info(
            @StringRes id: Int,
        ): SnackbarUiState =
            SnackbarUiState(
                visible = true,
                status = SnackbarStatus.INFO,
                stringResourceId = id,
            )

        fun error(
            @StringRes id: Int,
        ): SnackbarUiState =
            SnackbarUiState(
                visible = true,
                status = SnackbarStatus.ERROR,
                stringResourceId = id,
            )

        /**
         * Neither status nor resource id can be null, so the hidden state still sets both: INFO
         * with R.string.no_data.
         */
        fun hidden(): SnackbarUiState =
            SnackbarUiState(
                visible = false,
                status = SnackbarStatus.INFO,
                stringResourceId = R.string.no_data,
            )
    }
}
