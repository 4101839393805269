/* Stand-in for the android-youtube-player library (not served by any registry here): the player
 * behind YouTubePlayerView. It streams nothing: it keeps a video id, a state and a position, and
 * while PLAYING the position follows the main looper's clock (SystemClock.uptimeMillis), reported
 * through onCurrentSecond every TICK_MS. Every video lasts VIDEO_DURATION_SECONDS; reaching it
 * ends playback (ENDED). Listener calls are posted to the main looper, in the order the changes
 * happened. */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

final class SimulatedYouTubePlayer implements YouTubePlayer {

    /** Length given to every video, in seconds. */
    static final float VIDEO_DURATION_SECONDS = 600f;
    /** How often the position is reported while playing. */
    static final long TICK_MS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private String videoId;
    private PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNSTARTED;
    /** Position at playStartUptime while playing, the position itself otherwise. */
    private float position;
    private long playStartUptime;
    private boolean released;

    // ---- YouTubePlayer ----

    @Override
    public void loadVideo(String videoId, float startSeconds) {
        if (released) {
            return;
        }
        stopClock();
        this.videoId = videoId;
        position = clamp(startSeconds);
        notifyState(PlayerConstants.PlayerState.BUFFERING);
        notifyCurrentSecond(position);
        startPlaying();
    }

    @Override
    public void cueVideo(String videoId, float startSeconds) {
        if (released) {
            return;
        }
        stopClock();
        this.videoId = videoId;
        position = clamp(startSeconds);
        state = PlayerConstants.PlayerState.VIDEO_CUED;
        notifyState(state);
        notifyCurrentSecond(position);
    }

    @Override
    public void play() {
        if (released || videoId == null || state == PlayerConstants.PlayerState.PLAYING) {
            return;
        }
        if (state == PlayerConstants.PlayerState.ENDED) {
            position = 0f;
            notifyCurrentSecond(position);
        }
        startPlaying();
    }

    @Override
    public void pause() {
        if (released || state != PlayerConstants.PlayerState.PLAYING) {
            return;
        }
        position = currentSecond();
        stopClock();
        state = PlayerConstants.PlayerState.PAUSED;
        notifyState(state);
    }

    @Override
    public void seekTo(float seconds) {
        if (released || videoId == null) {
            return;
        }
        position = clamp(seconds);
        if (state == PlayerConstants.PlayerState.PLAYING) {
            playStartUptime = SystemClock.uptimeMillis();
        } else if (state == PlayerConstants.PlayerState.ENDED && position < VIDEO_DURATION_SECONDS) {
            state = PlayerConstants.PlayerState.PAUSED;
            notifyState(state);
        }
        notifyCurrentSecond(position);
    }

    @Override
    public void addListener(YouTubePlayerListener listener) {
        if (!released && listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    // ---- used by YouTubePlayerView ----

    /** Tells the listeners the player is ready (posted, so listeners added before it runs hear it). */
    void notifyReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                    listener.onReady();
                }
            }
        });
    }

    String getVideoId() {
        return videoId;
    }

    PlayerConstants.PlayerState getState() {
        return state;
    }

    /** The position now, following the clock while playing. */
    float currentSecond() {
        if (state != PlayerConstants.PlayerState.PLAYING) {
            return position;
        }
        float elapsed = (SystemClock.uptimeMillis() - playStartUptime) / 1000f;
        return Math.min(VIDEO_DURATION_SECONDS, position + elapsed);
    }

    /** Stops the clock and drops every listener; later calls do nothing. */
    void release() {
        released = true;
        stopClock();
        listeners.clear();
    }

    // ---- internals ----

    private void startPlaying() {
        playStartUptime = SystemClock.uptimeMillis();
        state = PlayerConstants.PlayerState.PLAYING;
        notifyState(state);
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    private void stopClock() {
        handler.removeCallbacks(tick);
    }

    private void onTick() {
        if (released || state != PlayerConstants.PlayerState.PLAYING) {
            return;
        }
        float now = currentSecond();
        if (now >= VIDEO_DURATION_SECONDS) {
            position = VIDEO_DURATION_SECONDS;
            state = PlayerConstants.PlayerState.ENDED;
            notifyCurrentSecond(position);
            notifyState(state);
            return;
        }
        handler.postDelayed(tick, TICK_MS);
        notifyCurrentSecond(now);
    }

    private static float clamp(float seconds) {
        if (seconds < 0f || Float.isNaN(seconds)) {
            return 0f;
        }
        return Math.min(seconds, VIDEO_DURATION_SECONDS);
    }

    /** Runs a listener call on the main looper, as the player's callbacks arrive, unless released. */
    private void dispatch(final Runnable call) {
        handler.post(() -> {
            if (!released) {
                call.run();
            }
        });
    }

    private void notifyState(final PlayerConstants.PlayerState newState) {
        dispatch(() -> {
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onStateChange(newState);
            }
        });
    }

    private void notifyCurrentSecond(final float second) {
        dispatch(() -> {
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onCurrentSecond(second);
            }
        });
    }
}
