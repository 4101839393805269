/*
 * Groups eight values into one Parcelable object: a subject, a user, a course, a word, its
 * meaning, an answer, a result text and an audio path.
 */
package com.zenlemex.jellaandroid.model.app

import android.os.Parcelable
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.User
import com.zenlemex.jellaandroid.model.backend.Word
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AppealWordChallengeLearnedInput(var subject: String,
                                           var user: User,
                                           var course: Course,
                                           var word: Word,
                                           var meaning: String,
                                           var answer: String,
                                           var resultText: String,
                                           var audioPath: String) : Parcelable
