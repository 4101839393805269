/*
 * Wraps a LocalReviewScript with an optional audio file path and a highlight flag, which default
 * to null and false.
 */
package com.zenlemex.jellaandroid.model.app

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ReviewScriptByMyself(var localReviewScript: LocalReviewScript, var myAudioFilePath:String? = null, var highlight:Boolean = false):Parcelable
