/*
 * Describes one chapter decoded by Gson, with each property bound to the snake_case JSON key named
 * in its annotation.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, so Section and Review must be parcelable too, and Gson
 * can still leave these non-null fields null when a key is missing.
 */
@Parcelize
data class Chapter(@SerializedName("id") var id: Int,
                   @SerializedName("course_id") var courseId: Int,
                   @SerializedName("position") var position: Int,
                   @SerializedName("title") var title: String,
                   @SerializedName("sections") var sections: ArrayList<Section>,
                   @SerializedName("reviews") var reviews: ArrayList<Review>,
                   @SerializedName("created_at") var createdAt: String,
                   @SerializedName("updated_at") var updatedAt: String)
                   : Parcelable
