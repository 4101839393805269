/*
 * Enumerates five kinds of tag.
 */
package com.zenlemex.jellaandroid.model.app

enum class TagType
{
    ch,
    topic,
    alphabet,
    character,
    part_of_speech
    // This semicolon closes the constant list, so any members added go after it.
    ;
}
