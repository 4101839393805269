/* Stand-in for the android-vimeo-player library (not served by any registry here): only the
 * members this app calls. The playback position of a VimeoPlayerView, reported on the main thread while playing and
 * after each seek. */
package com.ct7ct7ct7.androidvimeoplayer.listeners;

public interface VimeoPlayerTimeListener {
    void onCurrentSecond(float second);
}
