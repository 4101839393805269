package com.zenlemex.jellaandroid.dagger.manager

import android.provider.Settings
import com.zenlemex.jellaandroid.JellaApp

/**
 * The id the backend knows this device by: the Android id, which needs no permission.
 */
class DeviceManager(private val jellaApp: JellaApp) {

    val imei: String
        get() = Settings.Secure.getString(jellaApp.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getIMEI(): String = imei
}
