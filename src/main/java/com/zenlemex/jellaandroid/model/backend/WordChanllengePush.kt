/*
 * Holds a push setting read from JSON: an allowPush flag, a day string, and the time as separate
 * hour and minutes integers, parcelable for Android components.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Unlike in WordBase, both timestamps here are nullable.
 */
@Parcelize
data class WordChanllengePush(
        @SerializedName("id") var id: Int,
        @SerializedName("allow_push") var allowPush: Boolean,
        @SerializedName("day") var day: String,
        @SerializedName("hour") var hour: Int,
        @SerializedName("minutes") var minutes: Int,
        @SerializedName("created_at") var createdAt: String?,
        @SerializedName("updated_at") var updatedAt: String?
) : Parcelable
