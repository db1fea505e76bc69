package app.units4

import android.os.Bundle
import app.state.StateStore

/** The units map tab keeps nothing across a view rebuild: the presenter shows the units again. */
class UnitsViewState : StateStore<UnitsMapView> {
    override fun restore(bundle: Bundle?): StateStore<UnitsMapView>? = null

    override fun save(out: Bundle) {}

    override fun applyTo(view: UnitsMapView?, isRestored: Boolean) {}
}
