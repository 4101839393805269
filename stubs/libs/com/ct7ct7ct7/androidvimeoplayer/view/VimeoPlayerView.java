/* Stand-in for the android-vimeo-player library (not served by any registry here): only the
 * members this app calls, plus four getters (video id, hash key, base URL, state) for the app's
 * fullscreen player activity, which hands the video over. A FrameLayout that streams nothing: it
 * keeps a video, a state (PLAYING or PAUSED) and a position. initialize reports onReady (or
 * onInitFailed for an id below 1) on the main thread after it returns, so ready listeners added
 * just after initialize hear it. While PLAYING the position follows the main looper's clock
 * (SystemClock.uptimeMillis) and is reported every TICK_MS; every video lasts
 * VIDEO_DURATION_SECONDS, and reaching it pauses there and reports onEnded. All listener calls are
 * posted to the main looper in the order the changes happened. The view shows the title and the
 * position as text. As a lifecycle observer it pauses when the owner stops and stops for good
 * when the owner is destroyed. */
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerStateListener;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerTimeListener;
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VimeoPlayerView extends FrameLayout implements LifecycleObserver {

    /** Length given to every video, in seconds. */
    private static final float VIDEO_DURATION_SECONDS = 600f;
    /** How often the position is reported while playing. */
    private static final long TICK_MS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VimeoPlayerReadyListener> readyListeners = new ArrayList<>();
    private final List<VimeoPlayerStateListener> stateListeners = new ArrayList<>();
    private final List<VimeoPlayerTimeListener> timeListeners = new ArrayList<>();
    private final TextView infoView;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private boolean loaded;
    /** Counts initialize calls, so only the latest one reports ready. */
    private int generation;
    private boolean released;
    private int videoId;
    private String hashKey;
    private String baseUrl;
    private String title;
    private PlayerState state = PlayerState.PAUSED;
    /** Position at playStartUptime while playing, the position itself otherwise. */
    private float position;
    private long playStartUptime;

    public VimeoPlayerView(Context context) {
        this(context, null);
    }

    public VimeoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VimeoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        infoView = new TextView(context);
        infoView.setTextColor(Color.WHITE);
        addView(infoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        refreshUi();
    }

    /**
     * Loads the video (any earlier one is dropped), paused at 0. The stand-in uses no network, so
     * handleNetworkEvents changes nothing; hashKey and baseUrl are only kept.
     */
    public void initialize(boolean handleNetworkEvents, int videoId, String hashKey, String baseUrl) {
        handler.removeCallbacks(tick);
        released = false;
        this.videoId = videoId;
        this.hashKey = hashKey;
        this.baseUrl = baseUrl;
        this.title = "Vimeo video " + videoId;
        state = PlayerState.PAUSED;
        position = 0f;
        loaded = videoId > 0;
        refreshUi();
        final boolean ok = loaded;
        final int thisGeneration = ++generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released || thisGeneration != generation) {
                    return;
                }
                for (VimeoPlayerReadyListener listener : new ArrayList<>(readyListeners)) {
                    if (ok) {
                        listener.onReady(title, VIDEO_DURATION_SECONDS, new TextTrack[0]);
                    } else {
                        listener.onInitFailed();
                    }
                }
            }
        });
    }

    public void addReadyListener(VimeoPlayerReadyListener listener) {
        if (listener != null && !readyListeners.contains(listener)) {
            readyListeners.add(listener);
        }
    }

    public void addStateListener(VimeoPlayerStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void addTimeListener(VimeoPlayerTimeListener listener) {
        if (listener != null && !timeListeners.contains(listener)) {
            timeListeners.add(listener);
        }
    }

    /** Plays from the current position (from 0 after the end); ignored before a video is loaded. */
    public void play() {
        if (!loaded || released || state == PlayerState.PLAYING) {
            return;
        }
        if (position >= VIDEO_DURATION_SECONDS) {
            position = 0f;
            notifyCurrentSecond(position);
        }
        playStartUptime = SystemClock.uptimeMillis();
        state = PlayerState.PLAYING;
        notifyPlaying();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
        refreshUi();
    }

    public void pause() {
        if (!loaded || released || state != PlayerState.PLAYING) {
            return;
        }
        position = getCurrentTimeSeconds();
        handler.removeCallbacks(tick);
        state = PlayerState.PAUSED;
        notifyPaused(position);
        refreshUi();
    }

    /** Moves to seconds (kept within the video), keeping the state. */
    public void seekTo(float seconds) {
        if (!loaded || released) {
            return;
        }
        position = clamp(seconds);
        if (state == PlayerState.PLAYING) {
            playStartUptime = SystemClock.uptimeMillis();
        }
        notifyCurrentSecond(position);
        refreshUi();
    }

    /** The position now, following the clock while playing. */
    public float getCurrentTimeSeconds() {
        if (state != PlayerState.PLAYING) {
            return position;
        }
        float elapsed = (SystemClock.uptimeMillis() - playStartUptime) / 1000f;
        return Math.min(VIDEO_DURATION_SECONDS, position + elapsed);
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        released = true;
        handler.removeCallbacks(tick);
        readyListeners.clear();
        stateListeners.clear();
        timeListeners.clear();
    }

    private void onTick() {
        if (released || state != PlayerState.PLAYING) {
            return;
        }
        float now = getCurrentTimeSeconds();
        if (now >= VIDEO_DURATION_SECONDS) {
            position = VIDEO_DURATION_SECONDS;
            state = PlayerState.PAUSED;
            notifyCurrentSecond(position);
            notifyEnded();
        } else {
            handler.postDelayed(tick, TICK_MS);
            notifyCurrentSecond(now);
        }
        refreshUi();
    }

    private static float clamp(float seconds) {
        if (seconds < 0f || Float.isNaN(seconds)) {
            return 0f;
        }
        return Math.min(seconds, VIDEO_DURATION_SECONDS);
    }

    private void refreshUi() {
        if (!loaded) {
            infoView.setText("");
            return;
        }
        int current = (int) getCurrentTimeSeconds();
        int total = (int) VIDEO_DURATION_SECONDS;
        infoView.setText(String.format(Locale.US, "%s  %d:%02d / %d:%02d", title,
                current / 60, current % 60, total / 60, total % 60));
    }

    /** Runs a listener call on the main looper, as the player's callbacks arrive, unless released. */
    private void dispatch(final Runnable call) {
        handler.post(() -> {
            if (!released) {
                call.run();
            }
        });
    }

    private void notifyCurrentSecond(final float second) {
        dispatch(() -> {
            for (VimeoPlayerTimeListener listener : new ArrayList<>(timeListeners)) {
                listener.onCurrentSecond(second);
            }
        });
    }

    private void notifyPlaying() {
        dispatch(() -> {
            for (VimeoPlayerStateListener listener : new ArrayList<>(stateListeners)) {
                listener.onPlaying(VIDEO_DURATION_SECONDS);
            }
        });
    }

    private void notifyPaused(final float seconds) {
        dispatch(() -> {
            for (VimeoPlayerStateListener listener : new ArrayList<>(stateListeners)) {
                listener.onPaused(seconds);
            }
        });
    }

    private void notifyEnded() {
        dispatch(() -> {
            for (VimeoPlayerStateListener listener : new ArrayList<>(stateListeners)) {
                listener.onEnded(VIDEO_DURATION_SECONDS);
            }
        });
    }
}
