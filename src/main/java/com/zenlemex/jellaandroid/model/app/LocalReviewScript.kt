/*
 * Pairs a backend ReviewScript with an optional file path, as a Parcelable so it can be passed
 * between Android components.
 */
package com.zenlemex.jellaandroid.model.app

import android.os.Parcelable
import com.zenlemex.jellaandroid.model.backend.ReviewScript
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LocalReviewScript(var reviewScript: ReviewScript, var filePath: String?):Parcelable
