/*
 * Carries one read-only LearningProgress reference fixed when the object is built.
 */
package com.zenlemex.jellaandroid.model.event

import com.zenlemex.jellaandroid.model.backend.LearningProgress

class UpdateChapterListFourStepsReward(
        val learningProgress: LearningProgress) {
}
