/* Stand-in for the android-youtube-player library (not served by any registry here): only the
 * members this app calls. Chooses what the player view's controls show. The stand-in view draws a title, a time
 * line and a seek bar; it has no menu, YouTube or fullscreen button, so those three calls change
 * nothing on screen. */
package com.pierfrancescosoffritti.androidyoutubeplayer.ui;

public interface PlayerUIController {

    void showVideoTitle(boolean show);

    void showCurrentTime(boolean show);

    void showDuration(boolean show);

    void showSeekBar(boolean show);

    void showMenuButton(boolean show);

    void showYouTubeButton(boolean show);

    void showFullscreenButton(boolean show);
}
