/*
 * Hands out the AppComponent builder, factories for the streaming-view and push-service injectors,
 * and a CompositeInitializer.
 */
package app.di

import initializers.CompositeInitializer

interface SubComponentProvider {
    fun activityComponentBuilder(): AppComponent.Builder
    fun viewComponentBuilder(): StreamingViewInjector.Factory
    fun pushServiceInjectorFactory(): PushServiceInjector.Factory
    fun initializer(): CompositeInitializer
}
