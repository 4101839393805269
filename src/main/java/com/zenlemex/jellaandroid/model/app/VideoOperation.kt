/*
 * Four commands a video view can be given, from play to reloadVideo.
 */
package com.zenlemex.jellaandroid.model.app

enum class VideoOperation
{
    play,
    pause,
    fullScreen,
    reloadVideo
}
