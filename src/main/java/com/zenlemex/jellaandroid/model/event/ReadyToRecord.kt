/*
 * An empty class without fields, so only its type carries meaning.
 */
package com.zenlemex.jellaandroid.model.event

class ReadyToRecord {
}
