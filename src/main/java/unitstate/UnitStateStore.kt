/*
 * Room access to the unit_states table: saving a list replaces rows that conflict with it, and the
 * reads return every row or the row with a given id, or null when there is none.
 */
package unitstate

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jalberix.bravaro.local.unitstate.UnitStateEntity

@Dao
abstract class UnitStateStore {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveUnitStates(unitState: List<UnitStateEntity>)
    @Query("SELECT * FROM unit_states")
    abstract fun getAllUnitStates(): List<UnitStateEntity>
    @Query("SELECT * FROM unit_states WHERE id = :id")
    abstract fun findUnitState(id: Long): UnitStateEntity?
}
