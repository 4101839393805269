/*
 * Pairs a bluemelo integer with a done flag, which Gson reads and which can travel as a
 * Parcelable.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ChallengeDone(
    @SerializedName("bluemelo") var bluemelo: Int,
    @SerializedName("done") var done: Boolean
) : Parcelable
