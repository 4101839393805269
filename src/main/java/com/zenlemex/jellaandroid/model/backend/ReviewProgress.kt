/*
 * Holds one review-progress record parsed from backend JSON by the SerializedName keys, and is
 * Parcelable so it can be passed in a Bundle.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Only rewardedAt is nullable, so it is the one field callers must check; all timestamps stay
 * unparsed strings, and roles is a mutable list.
 */
@Parcelize
data class ReviewProgress(
    @SerializedName("id") var id: Int,
    @SerializedName("review_id") var reviewId: Int,
    @SerializedName("section_id") var sectionId: Int,
    @SerializedName("roles") var roles: ArrayList<String>,
    @SerializedName("reward") var reward: Boolean,
    @SerializedName("rewarded_at") var rewardedAt: String?,
    @SerializedName("created_at") var createdAt: String,
    @SerializedName("updated_at") var updatedAt: String
) : Parcelable {}
