/*
 * Parcelable wrapper that nests one AppealRequest under the JSON key "request" for Gson.
 */
package com.zenlemex.jellaandroid.model.app

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Appeal(
    @SerializedName("request")
    var request: AppealRequest
): Parcelable {
}
