/*
 * An empty class with no state; only its type tells receivers anything.
 */
package com.zenlemex.jellaandroid.model.event

class BackToWordChallengeCard {
}
