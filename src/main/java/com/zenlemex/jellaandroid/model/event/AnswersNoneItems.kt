/*
 * Declares a memberless class whose instances carry no data beyond their type.
 */
package com.zenlemex.jellaandroid.model.event

class AnswersNoneItems {
}
