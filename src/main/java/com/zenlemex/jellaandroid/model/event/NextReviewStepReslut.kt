/*
 * Pairs a role string with a HashMap keyed by LocalReviewScript; the map itself remains mutable.
 */
package com.zenlemex.jellaandroid.model.event

import com.zenlemex.jellaandroid.model.app.LocalReviewScript

class NextReviewStepReslut(
        val role: String,
        val recordMap: HashMap<LocalReviewScript, String>) {
}
