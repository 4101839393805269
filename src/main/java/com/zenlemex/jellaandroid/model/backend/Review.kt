/*
 * Carries one review linked to a chapter through chapterId, decoded from JSON by Gson through its
 * SerializedName keys and passed between Android components as a Parcelable.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Title, free, position and both timestamps are non-null here, while topic and the two embedded
 * video fields may be null; createdAt and updatedAt stay raw strings, with no date parsing in this
 * class.
 */
@Parcelize
data class Review(
    @SerializedName("id")
    var id: Int,
    @SerializedName("chapter_id")
    var chapterId: Int,
    @SerializedName("topic")
    var topic: String?,
    @SerializedName("title")
    var title: String,
    @SerializedName("free")
    var free: Boolean,
    @SerializedName("position")
    var position: Int,
    @SerializedName("embedded_video_id")
    var embeddedVideoId: String?,
    @SerializedName("embedded_video_hash_key")
    var embeddedVideoHashKey: String?,
    @SerializedName("created_at")
    var createdAt: String,
    @SerializedName("updated_at")
    var updatedAt: String) : Parcelable
