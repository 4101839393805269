/*
 * Pairs a Section with the title string to show for it, as a Parcelable.
 */
package com.zenlemex.jellaandroid.model.app

import android.os.Parcelable
import com.zenlemex.jellaandroid.model.backend.Section
import kotlinx.android.parcel.Parcelize

@Parcelize data class SectionDisplay(var showTitle:String, var section:Section): Parcelable
