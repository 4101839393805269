/*
 * Days of the week with Sunday first, so ordinal 0 is sun and 6 is sat.
 */
package com.zenlemex.jellaandroid.model.app

enum class Weekly
{
    sun,
    mon,
    tue,
    wed,
    thu,
    fri,
    sat,
}
