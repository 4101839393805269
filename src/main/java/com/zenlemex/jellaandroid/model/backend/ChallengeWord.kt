/*
 * Holds the word behind a challenge test: its id, an optional audio value and its tags, decoded by
 * Gson and passed as a Parcelable.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ChallengeWord(
    @SerializedName("id")           var id : Int,
    @SerializedName("audio")        var audio : String?,
    @SerializedName("tags")         var tags : ArrayList<Tag>) : Parcelable
