/* Stand-in for the android-youtube-player library (not served by any registry here): only the
 * members this app calls. The states a player reports through YouTubePlayerListener.onStateChange. */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

public final class PlayerConstants {

    private PlayerConstants() {
    }

    public enum PlayerState {
        UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED
    }
}
