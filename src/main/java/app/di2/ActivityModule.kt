/*
 * Dagger module built for one Activity: it hands that activity to the graph, builds the account
 * repository on the local source from AccountComponent, and wires the units event handler from
 * injected collaborators.
 */
package app.di2

import android.app.Activity
import app.account.AccountDataRepository
import app.component.AccountComponent
import app.data.AccountRepository
import app.event.EventSubscriber
import app.units.UnitsEventHandler
import app.usecase.GetAllUnits
import app.usecase.LoadSettings
import dagger.Module
import dagger.Provides

@Module
class ActivityModule constructor(private val activity: Activity) {

    @Provides
    fun provideAccountRepository(context: Activity): AccountRepository {
        // The Activity comes from provideActivity; with no scope annotation, a new
        // AccountComponent and repository are built on every request.
        val accountLocal = AccountComponent(context).accountLocalDataSource()
        return AccountDataRepository(accountLocal)
    }

    @Provides
    fun provideUnitsEventHandler(eventSubscriber: EventSubscriber, getAllUnits: GetAllUnits, loadSettings: LoadSettings): UnitsEventHandler {
        return UnitsEventHandler(eventSubscriber, getAllUnits, loadSettings)
    }

    @Provides
    fun provideActivity(): Activity {
        return activity
    }
}
