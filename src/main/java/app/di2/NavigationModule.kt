/*
 * Dagger module exposing the Navigator and ShareHelper it is constructed with, unchanged, to the
 * graph.
 */
package app.di2

import app.ui2.Navigator
import app.ui2.ShareHelper
import dagger.Module
import dagger.Provides

@Module
class NavigationModule constructor(private val navigator: Navigator, private val intent: ShareHelper) {

    @Provides
    fun provideNavigationManager() = navigator

    @Provides
    fun provideIntentManager() = intent
}
