package app.units3

import android.os.Bundle
import ao.StateStore

/**
 * Keeps no state: restore returns itself, save writes nothing, applyState does nothing.
 */
internal class UnitInfoStateSaver : StateStore<UnitInfoView> {
	override fun restore(bundle: Bundle?) = this
	override fun save(out: Bundle) = Unit

	override fun applyState(view: UnitInfoView?, needToRestoreState: Boolean) {}
}
