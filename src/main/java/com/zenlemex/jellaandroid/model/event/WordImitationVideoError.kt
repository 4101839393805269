/*
 * Holds one read-only Int page value, unchecked, set at construction.
 */
package com.zenlemex.jellaandroid.model.event

class WordImitationVideoError(val page: Int) {
}
