/*
 * Holds one read-only Int page value; no range is checked here.
 */
package com.zenlemex.jellaandroid.model.event

class SetWordChallengeImitationPage(val page: Int) {
}
