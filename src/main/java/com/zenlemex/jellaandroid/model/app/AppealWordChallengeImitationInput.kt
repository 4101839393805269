/*
 * Bundles a subject, user, course and word with the imitation speed, texts and audio path into one
 * Parcelable value, so Android components can pass them together.
 */
package com.zenlemex.jellaandroid.model.app

import android.os.Parcelable

import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.User
import com.zenlemex.jellaandroid.model.backend.Word

import kotlinx.android.parcel.Parcelize

/**
 * Unlike AppealRequest and AppealRequester, it has no SerializedName keys.
 */
@Parcelize
data class AppealWordChallengeImitationInput(
        var subject: String,
        var user: User,
        var course: Course,
        var word: Word,
        var imitationSpeed: String,
        var content: String,
        var meaning: String,
        var resultText: String,
        var audioPath: String
) : Parcelable
