/*
 * Describes a backend word entry that Gson builds from the JSON keys in each SerializedName, made
 * Parcelable by Parcelize for passing between Android components.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Only courseId, description and audio may be null; wordTests and tags carry nested WordTest and
 * Tag lists, which Parcelize writes along with the word.
 */
@Parcelize
data class Word(@SerializedName("id") var id: Int,
                @SerializedName("course_id") var courseId: Int?,
                @SerializedName("name") var name: String,
                @SerializedName("meaning") var meaning: String,
                @SerializedName("description") var description: String?,
                @SerializedName("created_at") var createdAt: String,
                @SerializedName("updated_at") var updatedAt: String,
                @SerializedName("audio") var audio: String?,
                @SerializedName("is_learned") var isLearned: Boolean,
                @SerializedName("is_favorite") var isFavorite: String,
                @SerializedName("word_tests") var wordTests: ArrayList<WordTest>,
                @SerializedName("tags") var tags: ArrayList<Tag>) : Parcelable
