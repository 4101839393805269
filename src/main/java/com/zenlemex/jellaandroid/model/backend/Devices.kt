/*
 * Gson model of one device record the backend keeps, mapped from its snake_case JSON keys.
 */
package com.zenlemex.jellaandroid.model.backend

import com.google.gson.annotations.SerializedName

data class Devices(
    @SerializedName("id") var id: Int,
    @SerializedName("device_id") var deviceId: String,
    @SerializedName("platform") var platform: String,
    @SerializedName("app_version") var appVersion: String?,
    @SerializedName("push_token") var pushToken: String?
)
