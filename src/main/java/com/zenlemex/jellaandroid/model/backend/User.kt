/*
 * Describes a backend user that Gson builds from the JSON keys in each SerializedName, made
 * Parcelable by Parcelize for passing between Android components.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The JSON key name fills nickname; only avatar may be null.
 */
@Parcelize
data class User(@SerializedName("id") var id: Int,
                @SerializedName("name") var nickname: String,
                @SerializedName("email") var email: String,
                @SerializedName("authentication_token") var authenticationToken: String,
                @SerializedName("bluemelo") var bluemelo: Int,
                @SerializedName("avatar") var avatar: String?,
                @SerializedName("profile") var profile: Profiles) : Parcelable
