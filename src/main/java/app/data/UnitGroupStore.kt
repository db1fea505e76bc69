/*
 * Saves settings under an id with user, unit and timeout lists, and adds records.
 */
package app.data

interface UnitGroupStore {

    /**
     * startTime is an Int but endTime is a String, so the two bounds arrive in different forms.
     */
    fun saveSettings(
        id: Long,
        userId: List<Long>,
        unitId: List<Long>,
        timeout: List<Long>,
        startTime: Int,
        endTime: String,
    )

    fun addRecord(name: Long, userId: String)
}
