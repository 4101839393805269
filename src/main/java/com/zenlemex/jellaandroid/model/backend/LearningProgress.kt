/*
 * One section's progress record, decoded by Gson from snake_case JSON and parcelable between
 * Android components.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Timestamps stay unparsed strings, only rewardedAt may be null, and status is a list rather than
 * one value.
 */
@Parcelize
data class LearningProgress(
    @SerializedName("id") var id: Int,
    @SerializedName("section_id") var sectionId: Int,
    @SerializedName("status") var status: ArrayList<String>,
    @SerializedName("watch_time") var watchTime: Int,
    @SerializedName("reward") var reward: Boolean,
    @SerializedName("rewarded_at") var rewardedAt: String?,
    @SerializedName("created_at") var createdAt: String,
    @SerializedName("updated_at") var updatedAt: String
) : Parcelable
