/*
 * Bundles a Course, its ChapterModel and a Section into one Parcelable value. All three are
 * non-null vals, so each must be supplied when it is built.
 */
package com.zenlemex.jellaandroid.model.app

import android.os.Parcelable
import com.zenlemex.jellaandroid.model.backend.ChapterModel
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.Section
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ReviewStepTemporary(val course: Course, val chapterModel: ChapterModel, val section: Section): Parcelable
