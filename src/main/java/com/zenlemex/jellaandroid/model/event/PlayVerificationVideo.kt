/*
 * Declares a state-free class whose instances hold nothing beyond type.
 */
package com.zenlemex.jellaandroid.model.event

class PlayVerificationVideo {
}
