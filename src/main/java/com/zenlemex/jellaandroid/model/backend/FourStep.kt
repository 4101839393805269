/*
 * Holds one step record parsed by Gson from backend JSON, with each property bound to its
 * snake_case key by SerializedName, and is Parcelable so it can be passed between Android
 * components. The video, image, option, explanation, answer, position and article properties are
 * nullable.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel write and read code from the primary constructor properties, so
 * every property listed below is carried when the object is parcelled.
 */
@Parcelize
data class FourStep(
    @SerializedName("id") var id : Int,
    @SerializedName("section_id") var sectionId: Int,
    @SerializedName("source_type") var sourceType: String,
    @SerializedName("test_type") var testType: String,
    @SerializedName("embedded_youtube_id") var embeddedYoutubeId: String?,
    @SerializedName("embedded_video_id") var embeddedVideoId: String?,
    @SerializedName("embedded_video_hash_key") var embeddedVideoHashKey: String?,
    @SerializedName("video_title") var videoTitle: String?,
    @SerializedName("video_start_at") var videoStartAt: Int?,
    @SerializedName("video_end_at") var videoEndAt: Int?,
    @SerializedName("image") var image: String?,
    @SerializedName("content") var content: String,
    @SerializedName("selsect_options") var selsectOptions: ArrayList<String>?,
    @SerializedName("explanations") var explanations: ArrayList<String>?,
    @SerializedName("answers") var answers: ArrayList<String>?,
    @SerializedName("position") var position: Int?,
    @SerializedName("article") var article: String?
) : Parcelable
