/*
 * Dagger module that supplies app-wide singletons from the JellaApp given to its constructor;
 * provideJellaApp returns that instance, and Dagger passes it to the preference, file and device
 * manager providers, so they all share one application object.
 */
package com.zenlemex.jellaandroid.dagger.module

import com.zenlemex.jellaandroid.JellaApp
import com.zenlemex.jellaandroid.dagger.manager.DeviceManager
import com.zenlemex.jellaandroid.dagger.manager.FileManager
import com.zenlemex.jellaandroid.pref.JellaSp
import com.google.firebase.messaging.FirebaseMessaging
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class ApplicationModule(val jellaApp: JellaApp) {

    @Provides
    @Singleton
    fun provideJellaApp() = jellaApp

    @Provides
    @Singleton
    fun provideJellaSp(jellaApp: JellaApp) = JellaSp(jellaApp)

    /**
     * Returns Firebase's own shared instance rather than building a new one.
     */
    @Provides
    @Singleton
    fun provideFirebaseMessaging(): FirebaseMessaging {
        return FirebaseMessaging.getInstance()
    }

    @Provides
    @Singleton
    fun provideFileManager(jellaApp: JellaApp) = FileManager(jellaApp)

    @Provides
    @Singleton
    fun provideDeviceManager(jellaApp: JellaApp) = DeviceManager(jellaApp)
}
