/*
 * Parcelable model that Gson serializes as an object with a single "body" string.
 */
package com.zenlemex.jellaandroid.model.app

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AppealComment(
    @SerializedName("body")
    var body: String
): Parcelable
