/*
 * Carries one backend verification record linked to a review script by its id, read by Gson from
 * snake_case JSON keys.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ReviewScriptVerification(

    @SerializedName("id")
    var id: Int,

    @SerializedName("review_script_id")
    var reviewScriptId: Int,

    @SerializedName("created_at")
    var createdAt: String,

    @SerializedName("updated_at")
    var updatedAt: String

) : Parcelable
