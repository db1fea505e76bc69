/*
 * Snackbar kinds; AppSnackbar gives INFO and ERROR different backgrounds.
 */
package ui.snackbar

enum class SnackbarStatus {
    INFO,
    ERROR,
}
