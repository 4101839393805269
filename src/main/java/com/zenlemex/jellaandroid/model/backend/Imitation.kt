/*
 * Holds one imitation record that Gson decodes from snake_case JSON keys through @SerializedName.
 * It is Parcelable, so an Activity or Fragment can pass it inside a Bundle or Intent.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Only the three embedded video fields can be null. Speed, content and both timestamps stay as raw
 * strings, and nothing here parses or checks them.
 */
@Parcelize
data class Imitation(

    @SerializedName("id")
    var id: Int,

    @SerializedName("section_id")
    var sectionId: Int,

    @SerializedName("speed")
    var speed: String,

    @SerializedName("content")
    var content: String,

    @SerializedName("embedded_video_id")
    var embeddedVideoId: String?,

    @SerializedName("embedded_video_hash_key")
    var embeddedVideoHashKey: String?,

    @SerializedName("embedded_youtube_id")
    var embeddedYoutubeId: String?,

    @SerializedName("position")
    var position: Int,

    @SerializedName("created_at")
    var createdAt: String,

    @SerializedName("updated_at")
    var updatedAt: String


): Parcelable
