/*
 * Gson maps the JSON response onto this scenario list and optional last learning progress;
 * Parcelize makes it passable in a Bundle.
 */
package com.zenlemex.jellaandroid.model.backend

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ScenarioModel(
        @SerializedName("scenarios")
        var scenarios: ArrayList<Scenario>,

        @SerializedName("last_learning_progress")
        var learningProgressWithScenario: LearningProgressWithScenario?
) : Parcelable
