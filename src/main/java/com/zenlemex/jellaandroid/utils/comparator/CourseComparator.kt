/*
 * Orders Course objects by ascending position for sorting lists.
 */
package com.zenlemex.jellaandroid.utils.comparator

import com.zenlemex.jellaandroid.model.backend.Course

import java.util.Comparator

class CourseComparator : Comparator<Course> {
    override fun compare(item1: Course, item2: Course): Int {
        // A null position counts as 0, so it ties with an explicit zero.
        val position1 = item1.position ?: 0
        val position2 = item2.position ?: 0
        return when {
            position1 > position2 -> 1
            position1 < position2 -> -1
            else -> 0
        }
    }
}
