/*
 * Describes one scenario from the backend, with its content fields and progress counts, read by
 * Gson through snake_case keys and passed between Android components as a Parcelable.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Video, cover image, completed count and done are nullable, so JSON without those keys leaves
 * them null; totalSectionsCount is read from the total_section_count key.
 */
@Parcelize
data class Scenario(

    @SerializedName("id")
    var id: Int,

    @SerializedName("title")
    var title: String,

    @SerializedName("description")
    var description: String,

    @SerializedName("embedded_video_id")
    var embeddedVideoId: String?,

    @SerializedName("embedded_video_hash_key")
    var embeddedVideoHashKey: String?,

    @SerializedName("embedded_video_time")
    var embeddedVideoTime: String?,

    @SerializedName("position")
    var position: Int,

    @SerializedName("free")
    var free: Boolean,

    @SerializedName("cover_image")
    var coverImage: String?,

    @SerializedName("total_section_count")
    var totalSectionsCount: Int,

    @SerializedName("completed_section_count")
    var completedSectionCount: Int?,

    @SerializedName("done")
    var done: Boolean?,

    @SerializedName("created_at")
    var createdAt: String,

    @SerializedName("updated_at")
    var updatedAt: String

) : Parcelable
