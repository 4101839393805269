/*
 * Orders ReviewScript objects by ascending position: 1 if the first position is larger, -1 if
 * smaller, and 0 when equal.
 */
package com.zenlemex.jellaandroid.utils.comparator

import com.zenlemex.jellaandroid.model.backend.ReviewScript

import java.util.Comparator

class ReviewScriptComparator : Comparator<ReviewScript> {
    override fun compare(item1: ReviewScript, item2: ReviewScript): Int {
        return when {
            item1.position > item2.position -> 1
            item1.position < item2.position -> -1
            else -> 0
        }
    }
}
