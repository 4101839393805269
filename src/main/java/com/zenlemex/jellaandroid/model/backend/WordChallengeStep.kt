/*
 * Wraps one language string from the JSON key "language", parcelable for passing between Android
 * components.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WordChallengeStep(
        @SerializedName("language") var language: String
) : Parcelable
