/*
 * Holds one learning-progress record parsed by Gson from JSON, with each @SerializedName mapping a
 * snake_case key onto a property, and lets it pass between Android components as a Parcelable.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code from these constructor properties; rewardedAt is the only
 * one that may be null.
 */
@Parcelize
data class LearningProgressWithScenario(
        @SerializedName("id") var id: Int,
        @SerializedName("section_id") var sectionId: Int,
        @SerializedName("status") var status: ArrayList<String>,
        @SerializedName("watch_time") var watchTime: Int,
        @SerializedName("reward") var reward: Boolean,
        @SerializedName("rewarded_at") var rewardedAt: String?,
        @SerializedName("created_at") var createdAt: String,
        @SerializedName("updated_at") var updatedAt: String,
        @SerializedName("chapter_id") var chapterId: Int,
        @SerializedName("scenario_id") var scenarioId: Int
) : Parcelable
