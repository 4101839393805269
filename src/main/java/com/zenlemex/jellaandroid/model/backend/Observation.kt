/*
 * Holds one observation item read by Gson from backend JSON, with each property bound to its
 * @SerializedName key rather than its Kotlin name. It pairs an embedded clip's start and end
 * values with text, options, explanations, answers and a position.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize builds the Parcel code from the constructor properties, so any property added here
 * must itself be parcelable.
 */
@Parcelize
data class Observation(
    @SerializedName( "id" )
    var id: Int,
    @SerializedName( "section_id" )
    var sectionId: Int,
    @SerializedName( "embedded_youtube_id" )
    var embeddedYoutubeId: String,
    @SerializedName( "video_start_at" )
    var videoStartAt: Int,
    @SerializedName( "video_end_at" )
    var videoEndAt: Int,
    @SerializedName( "content" )
    var content: String,
    @SerializedName( "selsect_options" )
    var selsectOptions: ArrayList<String>,
    @SerializedName( "explanations" )
    var explanations: ArrayList<String>,
    @SerializedName( "answers" )
    var answers: ArrayList<String>,
    @SerializedName( "position" )
    var position: Int
) : Parcelable
