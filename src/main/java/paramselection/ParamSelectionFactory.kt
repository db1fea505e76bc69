package paramselection

/**
 * The parameter a parameter-in-message notification watches, read from its trigger parameters.
 */
class ParamSelection(val key: String)

object ParamSelectionFactory {
    fun create(parameters: Map<String, String>): ParamSelection = ParamSelection(parameters["param"] ?: "")
}
