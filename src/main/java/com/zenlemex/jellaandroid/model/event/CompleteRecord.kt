/*
 * Carries one read-only file path string, fixed when the object is constructed.
 */
package com.zenlemex.jellaandroid.model.event

class CompleteRecord(val filePath: String) {
}
