/*
 * Holds one read-only ReviewProgress reference set once at construction.
 */
package com.zenlemex.jellaandroid.model.event

import com.zenlemex.jellaandroid.model.backend.ReviewProgress

class UpdateChapterListReviewReward(val reviewProgress: ReviewProgress) {
}
