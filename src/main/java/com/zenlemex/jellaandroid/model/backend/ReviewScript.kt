/*
 * Holds one review script entry parsed from backend JSON by the SerializedName keys, and is
 * Parcelable so it can be passed between Android components.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * No field is nullable; audio and the timestamps are kept as plain strings, and position is an
 * integer with no range check here.
 */
@Parcelize
data class ReviewScript(
    @SerializedName("id") var id: Int,
    @SerializedName("review_id") var reviewId: Int,
    @SerializedName("content") var content: String,
    @SerializedName("role") var role: String,
    @SerializedName("audio") var audio: String,
    @SerializedName("position") var position: Int,
    @SerializedName("created_at") var createdAt: String,
    @SerializedName("updated_at") var updatedAt: String
) : Parcelable {}
