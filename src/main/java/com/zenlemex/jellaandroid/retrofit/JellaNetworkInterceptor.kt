/*
 * Runs as an OkHttp interceptor on each request. It fails fast when the device reports no
 * connected network, then adds the app key and the stored auth token as headers and sends the
 * request. Any status outside the success set is turned into a thrown Exception, and a successful
 * response passes through unchanged. The token is read from preferences on each call, so a token
 * saved through SpCommon applies to the next request.
 */
package com.zenlemex.jellaandroid.retrofit

import android.content.Context
import android.net.ConnectivityManager

import com.zenlemex.jellaandroid.JellaApp
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.ErrorResponse
import com.zenlemex.jellaandroid.pref.JellaSp
import com.zenlemex.jellaandroid.utils.Constant
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import okhttp3.Interceptor
import okhttp3.Response

class JellaNetworkInterceptor(val jellaApp: JellaApp, val sp: JellaSp) : Interceptor {

    companion object {
        private const val headerAppKey = "App-Key"
        private const val headerAuthToken = "Authentication-Token"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        makeSureNetworkAvailable()

        // header() replaces any existing value of the same name. With no token stored,
        // getAuthToken gives an empty string, and that empty value is sent.
        val newRequest = chain.request().newBuilder()
            .header(headerAppKey, Constant.appKey)
            .header(headerAuthToken, sp.common.getAuthToken())
            .build()

        val response = chain.proceed(newRequest)

        // Any status outside 200-208 and 226 is turned into an exception carrying the server message
        when (response.code()) {
            200, 201, 202, 203, 204, 205, 206, 207, 208,
                226 -> {
            }
            else -> {
                val errorResponse = try {
                    // This reads the error body, which can be read only once. A missing body
                    // passes null, and Gson returns null for null input, so the status text is
                    // used instead.
                    Gson().fromJson(response.body()?.string(), ErrorResponse::class.java)
                } catch (e: JsonSyntaxException) {
                    null
                }
                // A 404 whose body message is "Not found" becomes "404 | Not found". A body without
                // one (empty, or a gateway's page) gives the status text, e.g. "502 | Bad Gateway".
                val message = "${response.code()} | ${errorResponse?.message ?: response.message()}"
                throw Exception(message)
            }
        }

        return response
    }

    /**
     * With no active network, or one that is not connected, this throws the localized
     * network_error text, and the request is never sent.
     */
    private fun makeSureNetworkAvailable() {
        val connectivityManager = jellaApp.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected)
            throw java.lang.Exception(jellaApp.getString(R.string.network_error))
    }

}
