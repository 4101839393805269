/*
 * Holds the backend's verdict on one observation as read by Gson: its answers, a correct flag, and
 * created and updated times kept as plain strings.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes and reads these six properties from the constructor.
 */
@Parcelize
data class ObservationVerification(
    @SerializedName( "id" )
    var id: Int,
    @SerializedName( "observation_id" )
    var observationId: Int,
    @SerializedName( "answers" )
    var answers: ArrayList<String>,
    @SerializedName( "correct" )
    var correct: Boolean,
    @SerializedName( "created_at" )
    var createdAt: String,
    @SerializedName( "updated_at" )
    var updatedAt: String
) : Parcelable
