/* Stand-in for the android-vimeo-player library (not served by any registry here): only the
 * members this app calls. The state of a VimeoPlayerView. The stand-in knows two: PLAYING, and PAUSED (loaded but not
 * playing, which includes before the first play and after the end). */
package com.ct7ct7ct7.androidvimeoplayer.model;

public enum PlayerState {
    PLAYING, PAUSED
}
