/*
 * A memberless class; creating one needs no arguments and stores nothing.
 */
package com.zenlemex.jellaandroid.model.event

class ReWriteButtonClick {
}
