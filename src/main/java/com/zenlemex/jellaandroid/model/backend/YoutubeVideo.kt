/*
 * Holds one YouTube clip entry from the backend, filled by Gson from each SerializedName key and
 * made Parcelable through @Parcelize so screens can pass it along.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Title, start and end are nullable, so they stay null when the JSON omits them or sends null.
 */
@Parcelize
data class YoutubeVideo(@SerializedName("id")
                               var id: Int,
                               @SerializedName("embedded_youtube_id")
                               var embeddedYoutubeId: String,
                               @SerializedName("video_title")
                               var videoTitle: String?,
                               @SerializedName("video_start_at")
                               var videoStartAt: Int?,
                               @SerializedName("video_end_at")
                               var videoEndAt: Int?): Parcelable
