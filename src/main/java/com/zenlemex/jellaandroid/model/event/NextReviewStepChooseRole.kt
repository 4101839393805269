/*
 * An empty class with no members; receivers learn only its type.
 */
package com.zenlemex.jellaandroid.model.event

class NextReviewStepChooseRole {
}
