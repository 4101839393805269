/*
 * Carries one read-only file path string, supplied once at construction.
 */
package com.zenlemex.jellaandroid.model.event

class PlayWordAudio(val filePath: String) {
}
