/* Stand-in for the android-youtube-player library (not served by any registry here): only the
 * members this app calls. Options for the embedded player; the stand-in streams nothing, so they are only kept. */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

public final class IFramePlayerOptions {

    private final int ccLoadPolicy;

    private IFramePlayerOptions(int ccLoadPolicy) {
        this.ccLoadPolicy = ccLoadPolicy;
    }

    public static final class Builder {

        private int ccLoadPolicy;

        public Builder() {
        }

        /** 1 shows closed captions by default, 0 leaves that to the viewer. */
        public Builder ccLoadPolicy(int ccLoadPolicy) {
            this.ccLoadPolicy = ccLoadPolicy;
            return this;
        }

        public IFramePlayerOptions build() {
            return new IFramePlayerOptions(ccLoadPolicy);
        }
    }
}
