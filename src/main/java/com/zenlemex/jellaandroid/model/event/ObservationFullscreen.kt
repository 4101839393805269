/*
 * Declares a class without fields; its type is the sole information.
 */
package com.zenlemex.jellaandroid.model.event

class ObservationFullscreen {
}
