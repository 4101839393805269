/*
 * Parcelable bundle of a course, a user, text fields and an audio path for passing between Android
 * components; it has no SerializedName keys.
 */
package com.zenlemex.jellaandroid.model.app

import android.os.Parcelable
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.User
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AppealImitationInput(
    var course: Course,
    var user: User,
    var subject: String,
    var questionDisplayText: String,
    var questionPostText: String,
    var resultText: String,
    var audioPath: String,
    var sectionTitle: String
) : Parcelable {

}
