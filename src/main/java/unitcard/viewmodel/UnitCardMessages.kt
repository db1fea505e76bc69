package unitcard.viewmodel

/** The units' addresses as the card shows them, by unit id. */
data class UnitCardMessages(val addresses: Map<Long, String> = emptyMap())
