/*
 * Orders Note objects by ascending videoTime, so lower times sort first and equal times compare as
 * 0.
 */
package com.zenlemex.jellaandroid.utils.comparator

import com.zenlemex.jellaandroid.model.backend.Note

import java.util.Comparator

class NoteComparator : Comparator<Note> {
    override fun compare(item1: Note, item2: Note): Int {
        return when {
            item1.videoTime > item2.videoTime -> 1
            item1.videoTime < item2.videoTime -> -1
            else -> 0
        }
    }
}
