/*
 * Declares the Singleton-scoped dependency graph built from ApplicationModule and NetworkModule.
 * Code holding the component calls these accessors to get the application, the REST ApiService,
 * preferences, push messaging and the file and device helpers, while the modules decide how each
 * is built.
 */
package com.zenlemex.jellaandroid.dagger

import com.zenlemex.jellaandroid.JellaApp
import com.zenlemex.jellaandroid.dagger.manager.DeviceManager
import com.zenlemex.jellaandroid.dagger.manager.FileManager
import com.zenlemex.jellaandroid.dagger.module.ApplicationModule
import com.zenlemex.jellaandroid.dagger.module.NetworkModule
import com.zenlemex.jellaandroid.pref.JellaSp
import com.zenlemex.jellaandroid.retrofit.ApiService
import com.google.firebase.messaging.FirebaseMessaging
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [ApplicationModule::class, NetworkModule::class])
interface AppComponent {
    fun jellaApp(): JellaApp
    fun apiService(): ApiService
    fun jellaSp(): JellaSp
    fun firebaseMessaging(): FirebaseMessaging
    fun fileManager(): FileManager
    fun deviceManager(): DeviceManager
}
