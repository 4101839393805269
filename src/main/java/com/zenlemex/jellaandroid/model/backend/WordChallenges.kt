/*
 * Holds two ChallengeTest lists read from JSON, one of learned-word tests and one of new-word
 * tests, parcelled together for passing between components.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WordChallenges(
        @SerializedName("learned_word_tests") var learnedWordTests: ArrayList<ChallengeTest>,
        @SerializedName("new_word_tests") var newWordTests: ArrayList<ChallengeTest>
) : Parcelable
