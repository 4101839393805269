/*
 * Holds the checked result for one imitation, linked through imitationId, decoded by Gson and
 * Parcelable for passing between components.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Answers is declared as a concrete ArrayList rather than List. Audio is non-null, unlike the
 * optional video fields in Imitation.
 */
@Parcelize
data class ImitationVerification(

    @SerializedName("id")
    var id: Int,

    @SerializedName("imitation_id")
    var imitationId: Int,

    @SerializedName("answers")
    var answers: ArrayList<String>,

    @SerializedName("correct")
    var correct: Boolean,

    @SerializedName("created_at")
    var createdAt: String,

    @SerializedName("updated_at")
    var updatedAt: String,

    @SerializedName("audio")
    var audio: String


): Parcelable
