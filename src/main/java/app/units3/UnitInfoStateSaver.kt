/*
 * Holds no state for UnitInfoView: restore returns the same instance, and saving and applying do
 * nothing.
 */
package app.units3

import android.os.Bundle
import app.state.StateStore

class UnitInfoStateSaver : StateStore<UnitInfoView> {
	override fun restore(bundle: Bundle?) = this
	override fun save(out: Bundle) = Unit

	override fun applyTo(view: UnitInfoView?, isRestored: Boolean) {}
}
