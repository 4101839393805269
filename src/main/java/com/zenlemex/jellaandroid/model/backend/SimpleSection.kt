/*
 * Holds a section's id and title, with created_at and updated_at kept as raw strings, mapped by
 * Gson and parcelable.
 */
package com.zenlemex.jellaandroid.model.backend

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class SimpleSection(
    @SerializedName("id") var id: Int,
    @SerializedName("title") var title: String,
    @SerializedName("created_at") var createdAt: String,
    @SerializedName("updated_at") var updatedAt: String
) : Parcelable
