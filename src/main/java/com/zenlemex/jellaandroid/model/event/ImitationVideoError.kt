/*
 * An empty class with no state, constructed without arguments and holding nothing.
 */
package com.zenlemex.jellaandroid.model.event

class ImitationVideoError {
}
