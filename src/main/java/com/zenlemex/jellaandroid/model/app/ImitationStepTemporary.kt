/*
 * Bundles a course, a chapter model and a section into one immutable Parcelable value, so all
 * three can travel together in a single Bundle or Intent extra.
 */
package com.zenlemex.jellaandroid.model.app

import android.os.Parcelable
import com.zenlemex.jellaandroid.model.backend.ChapterModel
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.Section
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ImitationStepTemporary(val course: Course,
                                  val chapterModel: ChapterModel,
                                  val section: Section) : Parcelable
