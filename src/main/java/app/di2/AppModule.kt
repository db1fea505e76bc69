/*
 * Dagger module exposing the Application it was built with, both as Application and as Context.
 */
package app.di2

import android.app.Application
import android.content.Context
import dagger.Module
import dagger.Provides

@Module
class AppModule(private val app: Application) {

    @Provides
    fun provideApplication(): Application {
        return app
    }

    @Provides
    fun provideContext(): Context {
        return app
    }
}
