/*
 * Orders Scenario objects by ascending position, returning 1 if the first is larger, -1 if
 * smaller, else 0.
 */
package com.zenlemex.jellaandroid.utils.comparator

import com.zenlemex.jellaandroid.model.backend.Scenario

import java.util.Comparator

class ScenarioComparator : Comparator<Scenario> {
    override fun compare(item1: Scenario, item2: Scenario): Int {
        return when {
            item1.position > item2.position -> 1
            item1.position < item2.position -> -1
            else -> 0
        }
    }
}
