/*
 * Declares a class with no members; instances hold no data at all.
 */
package com.zenlemex.jellaandroid.model.event

class CompleteWordImitationSection {
}
