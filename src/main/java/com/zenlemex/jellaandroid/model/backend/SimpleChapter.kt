package com.zenlemex.jellaandroid.model.backend

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

/**
 * The JSON title goes into title; timestamps stay raw, unparsed strings.
 */
@Parcelize
data class SimpleChapter(
    @SerializedName("id") var id: Int,
    @SerializedName("title") var title: String,
    @SerializedName("created_at") var createdAt: String,
    @SerializedName("updated_at") var updatedAt: String
) : Parcelable
