/*
 * Keeps the auth token, FCM token, welcome flag and selected language in one SharedPreferences,
 * with the language stored as JSON through Gson. Each property simply calls the matching get/set
 * function, so both forms read and write the same keys.
 */
package com.zenlemex.jellaandroid.pref

import android.content.SharedPreferences

import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.google.gson.Gson

class SpCommon(private val sp: SharedPreferences) {

    companion object {
        private const val AUTH_TOKEN = "AUTH_TOKEN"
        private const val WELCOME_STATE = "WELCOME_STATE"
        private const val LANGUAGE_JSON = "LANGUAGE_JSON"
        private const val FCM_TOKEN = "FCM_TOKEN"
    }

    /**
     * Reads true until something writes false. It is saved with apply, which writes to disk
     * asynchronously, while the other setters use commit and block until the write finishes.
     */
    var welcomeState: Boolean
        get() = sp.getBoolean(WELCOME_STATE, true)
        set(state) = sp.edit().putBoolean(WELCOME_STATE, state).apply()

    // The property forms of the get/set pairs below.
    var authToken: String
        @JvmName("authTokenProperty") get() = getAuthToken()
        @JvmName("authTokenProperty") set(value) = setAuthToken(value)

    var selectedLanguage: LanguageModel
        @JvmName("selectedLanguageProperty") get() = getSelectedLanguage()
        @JvmName("selectedLanguageProperty") set(value) = setSelectedLanguage(value)

    var fcmToken: String
        @JvmName("fcmTokenProperty") get() = getFcmToken()
        @JvmName("fcmTokenProperty") set(value) = setFcmToken(value)

    /**
     * A null argument leaves the stored token as it was rather than clearing it; only an explicit
     * value replaces it.
     */
    fun setAuthToken(authToken: String?) {
        authToken?.let { sp.edit().putString(AUTH_TOKEN, it).commit() }
    }

    fun getAuthToken(): String {
        return sp.getString(AUTH_TOKEN, "") ?: ""
    }

    fun getSelectedLanguage(): LanguageModel {
        sp.getString(LANGUAGE_JSON, null).let {
            // With nothing stored, this placeholder with a blank language is returned, never null.
            var result = LanguageModel(language = "", name = "", coverImage = null, flagImage = null, hasWords = false)
            if (it != null)
                // A stored string that is not valid JSON for LanguageModel makes Gson throw
                // JsonSyntaxException out of this getter.
                result = Gson().fromJson<LanguageModel>(it, LanguageModel::class.java)
            return result
        }
    }

    fun setSelectedLanguage(language: LanguageModel) {
        val jsonData = Gson().toJson(language)
        sp.edit().putString(LANGUAGE_JSON, jsonData).commit()
    }

    fun setFcmToken(fcmToken: String?) {
        fcmToken?.let { sp.edit().putString(FCM_TOKEN, it).commit() }
    }

    fun getFcmToken(): String {
        // Unlike getAuthToken, a missing value yields the literal text "null", not an empty
        // string.
        return sp.getString(FCM_TOKEN, "null") ?: "null"
    }

}
