/*
 * Holds one chapter section as Gson reads it from JSON. It carries its position, its published and
 * free flags, optional embedded video details, and optional learning and review progress.
 * Timestamps stay as raw strings. Parcelize generates the Parcelable code so a section can travel
 * in a Bundle or Intent.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Section(
    @SerializedName("id")
    var id: Int,

    @SerializedName("chapter_id")
    var chapterId: Int,

    @SerializedName("position")
    var position: Int,

    @SerializedName("title")
    var title: String,

    @SerializedName("published")
    var published: Boolean,

    @SerializedName("section_type")
    var sectionType: String,

    @SerializedName("free")
    var free: Boolean,

    @SerializedName("embedded_video_id")
    var embeddedVideoId: String?,

    @SerializedName("embedded_video_hash_key")
    var embeddedVideoHashKey: String?,

    @SerializedName("embedded_video_time")
    var embeddedVideoTime: String?,

    @SerializedName("learning_progress")
    var learningProgress: LearningProgress?,

    @SerializedName("review_progresses")
    var reviewProgress: ReviewProgress?,

    @SerializedName("created_at")
    var createdAt: String,

    @SerializedName("updated_at")
    var updatedAt: String
) : Parcelable {
    /**
     * These are the known values of sectionType. The field is a plain String, so Gson accepts any
     * other value, and callers comparing against these constants must handle types that match none
     * of them.
     */
    companion object {
        const val SECTION_TYPE_INTRO = "intro"
        const val SECTION_TYPE_FOUR_STEPS = "four_steps"
        const val SECTION_TYPE_REVIEW = "review"
    }
}
