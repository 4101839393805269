package com.zenlemex.jellaandroid.model.event

/**
 * Holds one read-only role string, set once at construction, nothing else.
 */
class NextReviewStepRecord(val role: String) {
}
