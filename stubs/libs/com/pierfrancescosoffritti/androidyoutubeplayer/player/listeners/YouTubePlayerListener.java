/* Stand-in for the android-youtube-player library (not served by any registry here): only the
 * members this app calls. Events a YouTubePlayer reports, all on the main thread. */
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;

public interface YouTubePlayerListener {

    /** The player can take commands (loadVideo, cueVideo ...). */
    void onReady();

    void onStateChange(PlayerConstants.PlayerState state);

    /** The playback position, reported while playing and after each seek or load. */
    void onCurrentSecond(float second);
}
