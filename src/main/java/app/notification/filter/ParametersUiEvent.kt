package app.notification.filter

/**
 * What the parameter picker asks of its view model: load the names, or filter them by a query.
 */
sealed interface ParametersUiEvent {
    data class SearchQuery(val text: String) : ParametersUiEvent
    object LoadRequest : ParametersUiEvent
}
