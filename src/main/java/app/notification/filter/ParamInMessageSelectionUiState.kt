/*
 * Holds search text, loading flag, listed parameter names and preselected name.
 */
package app.notification.filter

data class ParamInMessageSelectionUiState(
    val searchText: String = "",
    val isLoading: Boolean = false,
    val shownParameters: List<String> = listOf(),
    val selectedParameter: String = ""
)
