/*
 * Opens the app's private preferences file, named after the package, and hands it to a single
 * SpCommon exposed as common.
 */
package com.zenlemex.jellaandroid.pref

import android.content.Context

/**
 * Every Type of Shared Preference implement here
 */
class JellaSp(context: Context) {

    var common: SpCommon
        @JvmName("common") get

    fun getCommon() = common

    init {
        val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        common = SpCommon(prefs)
    }
}
