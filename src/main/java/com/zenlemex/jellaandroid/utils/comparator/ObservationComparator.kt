/*
 * Orders Observation objects by ascending position, returning 1 when the first is larger, -1 when
 * smaller, 0 on ties.
 */
package com.zenlemex.jellaandroid.utils.comparator

import com.zenlemex.jellaandroid.model.backend.Observation

import java.util.Comparator

class ObservationComparator : Comparator<Observation> {
    override fun compare(item1: Observation, item2: Observation): Int {
        return when {
            item1.position > item2.position -> 1
            item1.position < item2.position -> -1
            else -> 0
        }
    }
}
