/*
 * Carries per-platform minimum and latest version numbers, which Gson reads from the snake_case
 * JSON keys.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * All four fields are nullable Int, so an absent key leaves null.
 */
@Parcelize
data class AppVersion(
    @SerializedName("ios_minimum_version") var iosMinimumVersion: Int?,
    @SerializedName("ios_latest_version") var iosLatestVersion: Int?,
    @SerializedName("android_minimum_version") var androidMinimumVersion: Int?,
    @SerializedName("android_latest_version") var androidLatestVersion: Int?
) : Parcelable
