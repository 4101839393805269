/*
 * Holds word totals from JSON; the three counts are separate fields, so nothing here checks that
 * learned plus not learned equals all.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class LearnedWordProgress(
    @SerializedName("all_count") var allCount: Int,
    @SerializedName("learned_count") var learnedCount: Int,
    @SerializedName("not_learned_count") var notLearnedCount: Int
) : Parcelable
