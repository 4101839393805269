/*
 * Carries an id and four step flags, mapped from JSON by Gson and parcelable between Android
 * components.
 */
package com.zenlemex.jellaandroid.model.backend

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

/**
 * Only understanding may be null; the other three flags are non-null Booleans.
 */
@Parcelize
data class SectionFourStepFollowing(
    @SerializedName("id") var id: Int,
    @SerializedName("obervation") var obervation: Boolean,
    @SerializedName("understanding") var understanding: Boolean?,
    @SerializedName("imitation") var imitation: Boolean,
    @SerializedName("verification") var verification: Boolean
) : Parcelable
