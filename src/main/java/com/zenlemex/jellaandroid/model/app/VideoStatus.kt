/*
 * Three states a video can be in: ready, playing or error.
 */
package com.zenlemex.jellaandroid.model.app

enum class VideoStatus
{
    ready,
    playing,
    error
}
