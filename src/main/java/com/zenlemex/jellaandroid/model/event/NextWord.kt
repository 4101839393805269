/*
 * Holds one WordBase reference that, being var, can be reassigned later.
 */
package com.zenlemex.jellaandroid.model.event

import com.zenlemex.jellaandroid.model.backend.WordBase

class NextWord(var wordBase: WordBase) {
}
