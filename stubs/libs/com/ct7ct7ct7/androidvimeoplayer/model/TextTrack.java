/* Stand-in for the android-vimeo-player library (not served by any registry here): only the
 * members this app calls. A text track (subtitles) of a video. The stand-in streams nothing and has none: onReady
 * always gets an empty array, so this type has no instances. */
package com.ct7ct7ct7.androidvimeoplayer.model;

public final class TextTrack {

    private TextTrack() {
    }
}
