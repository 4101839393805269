/* Stand-in for the android-vimeo-player library (not served by any registry here): only the
 * members this app calls. Playback changes of a VimeoPlayerView, on the main thread; times in seconds. */
package com.ct7ct7ct7.androidvimeoplayer.listeners;

public interface VimeoPlayerStateListener {

    /** Playback started or resumed; duration is the video's length. */
    void onPlaying(float duration);

    /** Playback paused at seconds. */
    void onPaused(float seconds);

    /** Playback reached the end, duration. */
    void onEnded(float duration);
}
