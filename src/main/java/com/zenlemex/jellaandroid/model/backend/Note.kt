/*
 * Holds one note record parsed by Gson from JSON through @SerializedName key mapping, and lets it
 * pass between Android components as a Parcelable.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * None of these properties may be null.
 */
@Parcelize
data class Note(
    @SerializedName("id") var id: Int,
    @SerializedName("user_id") var userId: Int,
    @SerializedName("video_time") var videoTime: Int,
    @SerializedName("content") var content: String,
    @SerializedName("created_at") var createdAt: String,
    @SerializedName("updated_at") var updatedAt: String
) : Parcelable
