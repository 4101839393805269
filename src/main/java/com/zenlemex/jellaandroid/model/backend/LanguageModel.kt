/*
 * Carries one language entry decoded from JSON, where Gson maps each snake_case key to its field;
 * only name and the two image fields accept null.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class LanguageModel(
    @SerializedName("language") var language: String,
    @SerializedName("name") var name: String?,
    @SerializedName("cover_image") var coverImage: String?,
    @SerializedName("flag_image") var flagImage: String?,
    @SerializedName("has_words") var hasWords: Boolean
) : Parcelable
