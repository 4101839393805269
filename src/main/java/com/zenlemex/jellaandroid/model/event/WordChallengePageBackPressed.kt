/*
 * An empty class with no fields, so it carries no payload.
 */
package com.zenlemex.jellaandroid.model.event

class WordChallengePageBackPressed {
}
