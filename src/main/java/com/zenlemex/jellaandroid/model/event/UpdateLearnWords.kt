/*
 * Carries one read-only LearnedWordProgress reference, fixed at construction time.
 */
package com.zenlemex.jellaandroid.model.event

import com.zenlemex.jellaandroid.model.backend.LearnedWordProgress

class UpdateLearnWords(
        val learnedWordProgress: LearnedWordProgress) {
}
