/*
 * Holds one course record parsed by Gson from JSON, with each SerializedName annotation mapping a
 * snake_case key to a camelCase property. The class is Parcelable, so a whole course can travel
 * between Android components in an Intent or Bundle. Nullable properties are the ones the model
 * allows to be absent.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code only from primary-constructor properties, so a new field
 * must be added to the constructor to survive parceling.
 */
@Parcelize
data class Course(
    @SerializedName("id")
    var id: Int,

    @SerializedName("title")
    var title: String,

    @SerializedName("content")
    var content: String,

    @SerializedName("status")
    var status: String,

    @SerializedName("app_content")
    var appContent: String?,

    @SerializedName("introduction")
    var introduction: String,

    @SerializedName("embedded_video_id")
    var embeddedVideoId: String,

    @SerializedName("embedded_video_hash_key")
    var embeddedVideoHashKey: String?,

    @SerializedName("embedded_video_time")
    var embeddedVideoTime: String,

    @SerializedName("started_on")
    var startedOn: String,

    @SerializedName("position")
    var position: Int?,

    @SerializedName("language")
    var language: String,

    @SerializedName("learning_type")
    var learningType: String,

    @SerializedName("four_steps_type")
    var fourStepsType: String?,

    @SerializedName("cover_image")
    var coverImage: String?,

    @SerializedName("app_cover_image")
    var appCoverImage: String?,

    @SerializedName("course_time")
    var courseTime: Int,

    @SerializedName("total_video_count")
    var totalVideoCount: Int,

    @SerializedName("is_paid")
    var isPaid: Boolean,

    @SerializedName("web_url")
    var webUrl: String,

    @SerializedName("created_at")
    var createdAt: String,

    @SerializedName("updated_at")
    var updatedAt: String
) : Parcelable {
    companion object {
        /**
         * Compile-time constants are inlined into callers, so renaming their values needs a
         * rebuild of every module using them.
         */
        const val FOUR_STEP_SCENARIO = "scenario"
        const val FOUR_STEP_BASIC = "basic"
    }
}
