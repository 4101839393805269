/*
 * A memberless class whose instances differ from others only by type.
 */
package com.zenlemex.jellaandroid.model.event

class ImitationFullscreen {
}
