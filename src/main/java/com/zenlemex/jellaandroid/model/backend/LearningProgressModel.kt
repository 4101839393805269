/*
 * Wraps a LearningProgress with an integer from the user_zenlemex key; parcelling works because
 * the nested LearningProgress is itself Parcelable.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class LearningProgressModel(
    @SerializedName("learning_progress") var learningProgress: LearningProgress,
    @SerializedName("user_zenlemex") var userZenlemex: Int
) : Parcelable
