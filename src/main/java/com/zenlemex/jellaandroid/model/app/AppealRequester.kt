/*
 * Carries the requester of an AppealRequest: a name that may be null and an email, under
 * same-named JSON keys.
 */
package com.zenlemex.jellaandroid.model.app

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class AppealRequester(
        @SerializedName("name") var name: String?,
        @SerializedName("email") var email: String
) : Parcelable
