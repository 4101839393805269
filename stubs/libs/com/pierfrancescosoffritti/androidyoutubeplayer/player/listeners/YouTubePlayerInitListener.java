/* Stand-in for the android-youtube-player library (not served by any registry here): only the
 * members this app calls. Called on the main thread once YouTubePlayerView.initialize has a player ready to use. */
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;

public interface YouTubePlayerInitListener {
    void onInitSuccess(YouTubePlayer youTubePlayer);
}
