/*
 * Points at one place to review as a course, chapter and section id triple, with Gson mapping the
 * snake_case keys.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ReviewStep(

    @SerializedName("course_id")
    var courseId: Int,

    @SerializedName("chapter_id")
    var chapterId: Int,

    @SerializedName("section_id")
    var sectionId: Int

) : Parcelable
