/*
 * A class with no members, so each instance carries no payload.
 */
package com.zenlemex.jellaandroid.model.event

class LoginSucceeded {
}
