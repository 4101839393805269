package com.zenlemex.jellaandroid.utils.comparator

import com.zenlemex.jellaandroid.model.backend.Course

import java.util.Comparator

/**
 * Orders courses by ascending position.
 */
class CourseComparator : Comparator<Course> {
    override fun compare(item1: Course, item2: Course): Int {
        // A null position counts as 0, so it sorts among any courses at 0.
        val ch1Pos = item1.position ?: 0
        val ch2Pos = item2.position ?: 0
        return when {
            ch1Pos > ch2Pos -> 1
            ch1Pos < ch2Pos -> -1
            else -> 0
        }
    }
}
