/*
 * Holds a title, body text and an Int imageRes as a Parcelable.
 */
package com.zenlemex.jellaandroid.model.app

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Welcome(var title: String, var content: String, var imageRes:Int):Parcelable
