/*
 * Carries a read-only role string and an ArrayList whose reference is fixed but whose contents
 * stay mutable.
 */
package com.zenlemex.jellaandroid.model.event

import com.zenlemex.jellaandroid.model.app.ReviewScriptByMyself

class NextReviewStepCompleted(val role: String,
                              val reviewScriptByMyselfList: ArrayList<ReviewScriptByMyself>) {
}
