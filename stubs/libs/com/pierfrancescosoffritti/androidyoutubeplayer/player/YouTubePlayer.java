/* Stand-in for the android-youtube-player library (not served by any registry here): only the
 * members this app calls. The player handed to YouTubePlayerInitListener.onInitSuccess; times are in seconds. Listener
 * calls arrive later on the main thread, never from inside these methods. */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

public interface YouTubePlayer {

    /** Loads the video and starts playing it at startSeconds. */
    void loadVideo(String videoId, float startSeconds);

    /** Loads the video at startSeconds without playing it. */
    void cueVideo(String videoId, float startSeconds);

    void play();

    void pause();

    void seekTo(float seconds);

    void addListener(YouTubePlayerListener listener);
}
