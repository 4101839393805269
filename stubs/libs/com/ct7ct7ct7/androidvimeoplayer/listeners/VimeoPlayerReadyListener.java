/* Stand-in for the android-vimeo-player library (not served by any registry here): only the
 * members this app calls. Told, on the main thread, whether VimeoPlayerView.initialize could load the video. */
package com.ct7ct7ct7.androidvimeoplayer.listeners;

import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;

public interface VimeoPlayerReadyListener {

    /** The video is loaded; duration is in seconds. */
    void onReady(String title, float duration, TextTrack[] textTrackArray);

    void onInitFailed();
}
