/*
 * Declares a memberless class whose instances hold no data beyond type.
 */
package com.zenlemex.jellaandroid.model.event

class NextImitation {
}
