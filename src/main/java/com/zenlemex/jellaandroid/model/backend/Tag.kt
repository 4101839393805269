/*
 * Describes a tag by id, name and type string, with raw timestamps and an optional chapter link.
 */
package com.zenlemex.jellaandroid.model.backend

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

/**
 * Both chapterId and the nested SimpleChapter may be null, each on its own.
 */
@Parcelize
data class Tag(
    @SerializedName("id") var id: Int,
    @SerializedName("chapter_id") var chapterId: Int?,
    @SerializedName("name") var name: String,
    @SerializedName("tag_type") var tagType: String,
    @SerializedName("chapter") var chapter: SimpleChapter?,
    @SerializedName("created_at") var createdAt: String,
    @SerializedName("updated_at") var updatedAt: String
) : Parcelable
