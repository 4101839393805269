/*
 * Groups a course, a user and six text fields (subject, question display and post text, result
 * text, audio path and word name) into one Parcelable value.
 */
package com.zenlemex.jellaandroid.model.app

import android.os.Parcelable
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.User
import kotlinx.android.parcel.Parcelize

/**
 * All properties are var, so a holder can change them after creation, and the data class's equals
 * and hashCode follow those changes.
 */
@Parcelize
data class AppealWordInput(var course: Course,
                                      var user: User,
                                      var subject: String,
                                      var questionDisplayText: String,
                                      var questionPostText: String,
                                      var resultText: String,
                                      var audioPath: String,
                                      var wordName: String) : Parcelable
