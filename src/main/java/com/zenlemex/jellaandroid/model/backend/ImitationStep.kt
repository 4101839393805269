/*
 * Pairs a course id with a section id, decoded by Gson and Parcelable for passing between
 * components.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ImitationStep(

    @SerializedName("course_id")
    var courseId: Int,

    @SerializedName("section_id")
    var sectionId: Int


): Parcelable
