package com.zenlemex.jellaandroid.model.app

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Gson reads and writes the requester property under the JSON key "requester";
 * Parcelable lets it travel between Android components.
 */
@Parcelize
data class AppealRequest(
        @SerializedName("requester") var requester: AppealRequester,
        @SerializedName("subject") var subject: String,
        @SerializedName("comment") var comment: AppealComment
) : Parcelable
