/*
 * Holds one word entry that Gson reads from snake_case JSON keys, and that can be parcelled to
 * pass between Android components.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Only courseId and description are nullable, and both timestamps stay as unparsed strings.
 */
@Parcelize
data class WordBase(
        @SerializedName("id") var id: Int,
        @SerializedName("course_id") var courseId: Int?,
        @SerializedName("name") var name: String,
        @SerializedName("meaning") var meaning: String,
        @SerializedName("description") var description: String?,
        @SerializedName("created_at") var createdAt: String,
        @SerializedName("updated_at") var updatedAt: String
) : Parcelable
