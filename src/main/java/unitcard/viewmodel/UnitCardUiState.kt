package unitcard.viewmodel

import app.model.UnitModel

/** The unit one card draws. */
data class UnitCardUiState(val unit: UnitModel)
