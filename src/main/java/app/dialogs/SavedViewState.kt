/*
 * Saved state for the template editor: template, selected item, interval bounds, server time,
 * orientation and an idle or active flag. save writes them to a Bundle, restore reads them back,
 * and applyTo replays them into TemplateEditView.showTemplateData. Optional values are written
 * only when set, so restore must tell an absent key from a stored value.
 */
package app.dialogs

import android.os.Bundle
import app.state.StateStore
import com.jalberix.bravaro.domain.entities.ServerTime

class SavedViewState : StateStore<TemplateEditView> {

    /**
     * The template and item are parceled, as TemplateModel and ItemModel respectively.
     */
    var unit: TemplateModel? = null
    var item: ItemModel? = null

    var intervalFrom: Long? = null
    var intervalTo: Long? = null

    var serverTime: ServerTime? = null

    var orientation: OrientationDialog.Companion.Orientation? = null

    /**
     * Chooses the boolean passed to showTemplateData. It is changed only through setStateIdle and
     * setStateActive.
     */
    private var state = STATE_IDLE

    /**
     * Returns null for a null bundle. Otherwise it fills every field and returns this.
     */
    override fun restore(bundle: Bundle?): StateStore<TemplateEditView>? {
        if (bundle == null) return null

        unit = bundle.getParcelable(SavedViewState.keyTemplates)
        item = bundle.getParcelable(SavedViewState.keyObjects)

        // An interval that was never set is not in the bundle and stays null.
        intervalFrom = bundle.getLong(SavedViewState.keyIntervalFrom).takeIf { bundle.containsKey(SavedViewState.keyIntervalFrom) }
        intervalTo = bundle.getLong(SavedViewState.keyIntervalTo).takeIf { bundle.containsKey(SavedViewState.keyIntervalTo) }

        state = bundle.getInt(SavedViewState.keyState, SavedViewState.STATE_IDLE)

        // ServerTime is stored as a ServerTimeModel holding milliseconds. The value is divided by
        // 1000 before reaching ServerTime, e.g. 90000 becomes 90.
        bundle.getParcelable<ServerTimeModel>(SavedViewState.keyServerTime)?.run {
            serverTime = ServerTime(time / 1000, timeZone)
        }

        // A missing orientation defaults to LANDSCAPE. A stored name that matches no constant
        // makes valueOf throw.
        orientation = OrientationDialog.Companion.Orientation.valueOf(
            bundle.getString(SavedViewState.keyOrientation) ?: OrientationDialog.Companion.Orientation.LANDSCAPE.name
        )

        return this
    }

    /**
     * unit and item are put even when null. The intervals are put only when set, which is what the
     * containsKey checks in restore rely on.
     */
    override fun save(out: Bundle) {
        out.putParcelable(SavedViewState.keyTemplates, unit)
        out.putParcelable(SavedViewState.keyObjects, item)

        serverTime?.run {
            out.putParcelable(SavedViewState.keyServerTime, ServerTimeModel(timeInMs, timeZone))
        }

        intervalFrom?.run {
            out.putLong(SavedViewState.keyIntervalFrom, this)
        }

        intervalTo?.run {
            out.putLong(SavedViewState.keyIntervalTo, this)
        }

        out.putInt(SavedViewState.keyState, state)

        orientation?.run {
            out.putString(SavedViewState.keyOrientation, name)
        }
    }

    /**
     * Both states make the same call. Only the sixth argument differs: false when idle, true when
     * active.
     */
    override fun applyTo(view: TemplateEditView?, isRestored: Boolean) {
        when (state) {
            SavedViewState.STATE_IDLE -> view?.showTemplateData(
                unit,
                item,
                intervalFrom,
                intervalTo,
                serverTime,
                false,
                orientation
            )
            SavedViewState.STATE_ACTIVE -> view?.showTemplateData(
                unit,
                item,
                intervalFrom,
                intervalTo,
                serverTime,
                true,
                orientation
            )
        }
    }

    fun setStateIdle() {
        state = SavedViewState.STATE_IDLE
    }

    fun setStateActive() {
        state = SavedViewState.STATE_ACTIVE
    }

    companion object SavedViewStateCompanion {

        private const val STATE_IDLE = 0

        private const val STATE_ACTIVE = 1

        private val keyTemplates = SavedViewState::class.java.name + "KeyTemplates"

        private val keyObjects = SavedViewState::class.java.name + "KeyObjects"

        private val keyIntervalFrom = SavedViewState::class.java.name + "KeyIntervalFrom"

        private val keyIntervalTo = SavedViewState::class.java.name + "KeyIntervalTo"

        private val keyState = SavedViewState::class.java.name + "KeyState"

        private val keyServerTime = SavedViewState::class.java.name + "KeyServerTime"

        private val keyServerTimeZone = SavedViewState::class.java.name + "KeyServerTimeZone"

        private val keyOrientation = SavedViewState::class.java.name + "KeyOrientation"

    }

}
