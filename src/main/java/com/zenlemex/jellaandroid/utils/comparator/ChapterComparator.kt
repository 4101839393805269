/*
 * Orders Chapter objects by ascending position, returning 1, -1 or 0 so lower positions sort
 * first.
 */
package com.zenlemex.jellaandroid.utils.comparator

import com.zenlemex.jellaandroid.model.backend.Chapter

import java.util.Comparator

class ChapterComparator : Comparator<Chapter> {
    override fun compare(item1: Chapter, item2: Chapter): Int {
        return when {
            item1.position > item2.position -> 1
            item1.position < item2.position -> -1
            else -> 0
        }
    }
}
