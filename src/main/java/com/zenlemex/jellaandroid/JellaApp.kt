/*
 * Builds the app-wide dependency component when the process starts, handing the application to
 * ApplicationModule so its providers can use it.
 */
package com.zenlemex.jellaandroid

import android.app.Application
import com.zenlemex.jellaandroid.dagger.AppComponent
import com.zenlemex.jellaandroid.dagger.DaggerAppComponent
import com.zenlemex.jellaandroid.dagger.module.ApplicationModule

class JellaApp : Application() {

    /**
     * Set in onCreate, so reading it before then throws.
     */
    lateinit var component: AppComponent

    override fun onCreate() {
        super.onCreate()
        component = DaggerAppComponent.builder().applicationModule(ApplicationModule(this)).build()
    }
}
