/*
 * Checks that UnitCardConfigurationViewModel stores the user's unit card choices and reads them
 * back, and that it caps the sensor list. The view model works through use cases on a
 * SessionRepositoryImpl built on real local stores from LocalComponent, while collaborators these
 * paths do not read are proxies returning null. Events are handled asynchronously, so tests wait
 * on settle for the stored configuration or the loading flag before sending the next event or
 * reading state.
 */
package viewmodel

import android.os.Looper
import app.data.UnitRepository
import app.event.EventPublisher
import app.geofence.GeoFenceRemoteSource
import app.geofence.GeoFenceService
import app.gis.AddressLocalSource
import app.local.LocalComponent
import app.remote.RemoteHttpClient
import app.units2.RemoteApi
import analytics2.AnalyticsApi
import app.reports.ReportsLocal
import app.session.SessionRepositoryImpl
import app.unitcard.GetUnitCardConfiguration
import app.unitcard.GetUnitCardSensors
import app.unitcard.SaveUnitCardConfiguration
import app.unitcard.model.DisplayValueType
import app.unitcard.state.UnitCardUiEvent
import app.units2.UnitStore
import bravaro.remote.session.SessionApiImpl
import com.jalberix.bravaro.domain.entities.UnitCardConfigurationDomain
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class UnitCardConfigurationViewModelTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Real storage, so values written by one view model are there for the next one built in the
     * same test.
     */
    private val local = LocalComponent(context)

    /** Collaborators this path does not read: every call does nothing. */
    private inline fun <reified T> idle(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    /**
     * Both the get and save use cases share this repository; tests also read and set
     * unitCardConfiguration on it directly.
     */
    private val prefs = SessionRepositoryImpl(local.sessionLocal(), SessionApiImpl(RemoteHttpClient(OkHttpClient(), OkHttpClient())),
        idle<RemoteApi>(), idle<UnitStore>(), local.appSettingsLocal(), idle<AddressLocalSource>(), idle<GeoFenceService>(),
        idle<ReportsLocal>(), idle<EventPublisher>(), idle<GeoFenceRemoteSource>(), idle<AnalyticsApi>())

    private fun viewModel() = UnitCardConfigurationViewModel(context, GetUnitCardConfiguration(prefs),
        SaveUnitCardConfiguration(prefs), GetUnitCardSensors(idle<UnitRepository>()))

    /**
     * Idles the main looper up to 500 times, 20 ms apart (about 10 s), and throws if check never
     * holds, so a stuck write fails here rather than in a later assertion.
     */
    private fun settle(check: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("never settled")
    }

    @Test
    fun theChosenFieldsAreStoredAndShownOnTheNextVisit() {
        val viewModel = viewModel()
        viewModel.handleUiEvent(UnitCardUiEvent.Opened)
        // Opened loads the stored configuration; events are sent only after loading has ended.
        settle { !viewModel.uiState.value.isLoading }

        // Each choice is written in the background: the next one comes once it is stored, as a user's would.
        viewModel.handleUiEvent(UnitCardUiEvent.TitleSelected(DisplayValueType.DRIVER_NAMES))
        settle { prefs.unitCardConfiguration.title == "DRIVER_NAMES" }
        viewModel.handleUiEvent(UnitCardUiEvent.BottomRowSelected(DisplayValueType.GEO_FENCES))
        settle { prefs.unitCardConfiguration.bottomRow == "GEO_FENCES" }
        viewModel.handleUiEvent(UnitCardUiEvent.IndicatorUnchecked(0))
        // A null indicator list compares unequal to false, so the wait goes on until a list
        // without 0 is stored.
        settle { prefs.unitCardConfiguration.indicators?.contains(0) == false }

        // A second view model over the same prefs must show the stored title, bottom row and
        // indicators 1 to 5.
        val next = viewModel()
        next.handleUiEvent(UnitCardUiEvent.Opened)
        settle { !next.uiState.value.isLoading }
        val state = next.uiState.value
        assertEquals(DisplayValueType.DRIVER_NAMES, state.titleValue)
        assertEquals(DisplayValueType.GEO_FENCES, state.bottomRowValue)
        assertEquals(listOf(1, 2, 3, 4, 5), state.selectedIndicatorIds)
    }

    @Test
    fun aCardTakesAtMostTenSensors() {
        // Starts from ten stored sensors, s1 to s10.
        prefs.unitCardConfiguration = UnitCardConfigurationDomain(sensors = (1..10).map { UnitCardConfigurationDomain.Sensor("s$it") })
        val viewModel = viewModel()
        viewModel.handleUiEvent(UnitCardUiEvent.Opened)
        settle { !viewModel.uiState.value.isLoading }

        // s11 is checked while ten are stored and s1 is unchecked after it, so s11 is turned away
        // at the limit and only s1's removal takes effect, leaving s2 to s10.
        viewModel.handleUiEvent(UnitCardUiEvent.SensorChecked(UnitCardConfigurationDomain.Sensor("s11")))
        viewModel.handleUiEvent(UnitCardUiEvent.SensorUnchecked(UnitCardConfigurationDomain.Sensor("s1")))
        settle { prefs.unitCardConfiguration.sensors.size == 9 }
        assertEquals((2..10).map { "s$it" }, prefs.unitCardConfiguration.sensors.map { it.name })
    }
}
