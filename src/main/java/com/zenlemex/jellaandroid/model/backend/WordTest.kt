/*
 * Holds one word test record that Gson fills from JSON, taking each property from the snake_case
 * key named in its @SerializedName annotation rather than from the property name. Because it is
 * Parcelable, it can be passed between Android components in a Bundle or Intent.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
 data class WordTest(
    @SerializedName("id")
     var id: Int,

    @SerializedName("word_id")
     var wordId: Int,

    @SerializedName("section_id")
     var sectionId: Int?,

    @SerializedName("test_type")
     var testType: String,

    @SerializedName("content")
     var content: String,

    @SerializedName("meaning")
     var meaning: String,

    @SerializedName("grammar")
     var grammar: String?,

    @SerializedName("supplementary")
     var supplementary: String?,

    @SerializedName("embedded_video1_id")
     var embeddedVideoId_1: String?,

    @SerializedName("embedded_video1_hash_key")
     var embeddedVideoHashKey_1: String?,

    @SerializedName("embedded_video2_id")
     var embeddedVideoId_2: String?,

    @SerializedName("embedded_video2_hash_key")
     var embeddedVideoHashKey_2: String?,

    @SerializedName("audio_slow")
     var audioSlow: String?,

    @SerializedName("audio_fast")
     var audioFast: String?,

    @SerializedName("section")
     var section: SimpleSection?,

    @SerializedName("created_at")
     var createdAt: String,

    @SerializedName("updated_at")
     var updatedAt: String

) : Parcelable
