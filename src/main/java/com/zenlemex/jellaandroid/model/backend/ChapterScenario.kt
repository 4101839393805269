/*
 * Holds a chapter in scenario form, with the same fields and JSON keys as Chapter, but as a
 * separate type, so the compiler will not accept one where the other is expected.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes and reads the fields in constructor order, and the same parcelable and null
 * rules apply as for Chapter.
 */
@Parcelize
data class ChapterScenario(@SerializedName("id") var id: Int,
                           @SerializedName("course_id") var courseId: Int,
                           @SerializedName("position") var position: Int,
                           @SerializedName("title") var title: String,
                           @SerializedName("sections") var sections: ArrayList<Section>,
                           @SerializedName("reviews") var reviews: ArrayList<Review>,
                           @SerializedName("created_at") var createdAt: String,
                           @SerializedName("updated_at") var updatedAt: String)
                           : Parcelable
