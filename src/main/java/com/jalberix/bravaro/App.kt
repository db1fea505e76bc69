package com.jalberix.bravaro

import android.app.Application
import android.content.Context
import app.di.AppGraph
import app.di.SubComponentProvider
import com.google.firebase.FirebaseApp

/**
 * The application: builds the app's component once and runs the start-up initializers.
 * `App.get(context).appComponent()` hands the component to activities, views and services.
 */
class App : Application() {

    private lateinit var component: SubComponentProvider

    fun appComponent(): SubComponentProvider = component

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        component = AppGraph(this)
        component.initializer().initialize()
    }

    companion object {
        fun get(context: Context): App = context.applicationContext as App
    }
}
