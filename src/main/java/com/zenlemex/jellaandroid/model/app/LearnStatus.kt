/*
 * A two-state flag, learned or not_learned, with ordinals 0 and 1.
 */
package com.zenlemex.jellaandroid.model.app

enum class LearnStatus() {
    learned,
    not_learned
}
