package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Pairs one progress record with the user_zenlemex integer sent in the same response.
 */
@Parcelize
data class ReviewProgressModel(
    @SerializedName("review_progress") var reviewProgress: ReviewProgress,
    @SerializedName("user_zenlemex") var userZenlemex: Int
) : Parcelable {}
