/*
 * Pairs the chapter list with the latest learning progress, both read from one JSON object.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Progress is nullable, so it may be absent.
 */
@Parcelize
data class ChapterModel(
    @SerializedName("chapters") var chapters: ArrayList<Chapter>,
    @SerializedName("last_learning_progress") var lastLearningProgress: LearningProgress?
) : Parcelable
