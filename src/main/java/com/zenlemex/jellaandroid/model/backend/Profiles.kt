/*
 * Holds one user profile as decoded from JSON by Gson through the SerializedName keys, and as a
 * Parcelable so it can be passed between Android components.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Every field except id is nullable, so readers must handle null for each of them; Parcelize
 * generates the parcel write and read code from these constructor parameters in their declared
 * order.
 */
@Parcelize
data class Profiles(
    @SerializedName("id")
    var id: Int,
    @SerializedName("actual_name")
    var actualName: String?,
    @SerializedName("address")
    var address: String?,
    @SerializedName("age")
    var age: Int?,
    @SerializedName("birthday")
    var birthday: String?,
    @SerializedName("fb_url")
    var fbUrl: String?,
    @SerializedName("gender")
    var gender: String?,
    @SerializedName("phone")
    var phone: String?) : Parcelable
