/* Stand-in for the android-youtube-player library (not served by any registry here): only the
 * members this app calls. A FrameLayout that streams nothing: initialize hands the init listener
 * a SimulatedYouTubePlayer (on the main thread, after initialize returns), which then reports
 * onReady; the view shows the video id as title, the position and the duration as text, and a
 * seek bar that seeks. As a lifecycle observer it pauses the player when the owner stops. */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;

import java.util.Locale;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextView titleView;
    private final TextView timeView;
    private final SeekBar seekBar;
    private final Controller controller = new Controller();
    private final YouTubePlayerListener uiListener = new YouTubePlayerListener() {
        @Override
        public void onReady() {
            refreshUi();
        }

        @Override
        public void onStateChange(PlayerConstants.PlayerState state) {
            refreshUi();
        }

        @Override
        public void onCurrentSecond(float second) {
            refreshUi();
        }
    };

    private SimulatedYouTubePlayer player;
    private boolean showTitle = true;
    private boolean showCurrentTime = true;
    private boolean showDuration = true;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.VERTICAL);
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        bottomBar.addView(timeView);
        seekBar = new SeekBar(context);
        seekBar.setMax((int) SimulatedYouTubePlayer.VIDEO_DURATION_SECONDS);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(bottomBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        refreshUi();
    }

    /**
     * Makes a new player (releasing any earlier one) and, on the main thread after this returns,
     * passes it to initListener and then reports onReady to the player's listeners. The stand-in
     * uses no network, so handleNetworkEvents changes nothing; options are accepted as given.
     */
    public void initialize(final YouTubePlayerInitListener initListener, boolean handleNetworkEvents,
                           IFramePlayerOptions options) {
        if (player != null) {
            player.release();
        }
        final SimulatedYouTubePlayer newPlayer = new SimulatedYouTubePlayer();
        newPlayer.addListener(uiListener);
        player = newPlayer;
        refreshUi();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (player != newPlayer) {
                    return;
                }
                initListener.onInitSuccess(newPlayer);
                newPlayer.notifyReady();
            }
        });
    }

    public PlayerUIController getPlayerUIController() {
        return controller;
    }

    /** Stops the player for good: no more listener calls, commands are ignored. */
    public void release() {
        if (player != null) {
            player.release();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        if (player != null) {
            player.pause();
        }
    }

    private void refreshUi() {
        String videoId = player == null ? null : player.getVideoId();
        titleView.setText(videoId == null ? "" : "YouTube video " + videoId);
        titleView.setVisibility(showTitle ? VISIBLE : GONE);

        float current = player == null ? 0f : player.currentSecond();
        StringBuilder time = new StringBuilder();
        if (showCurrentTime) {
            time.append(format(current));
        }
        if (showDuration) {
            if (time.length() > 0) {
                time.append(" / ");
            }
            time.append(format(SimulatedYouTubePlayer.VIDEO_DURATION_SECONDS));
        }
        timeView.setText(time);
        timeView.setVisibility(time.length() > 0 ? VISIBLE : GONE);
        seekBar.setProgress((int) current);
    }

    private static String format(float seconds) {
        int total = (int) seconds;
        return String.format(Locale.US, "%d:%02d", total / 60, total % 60);
    }

    private final class Controller implements PlayerUIController {

        @Override
        public void showVideoTitle(boolean show) {
            showTitle = show;
            refreshUi();
        }

        @Override
        public void showCurrentTime(boolean show) {
            showCurrentTime = show;
            refreshUi();
        }

        @Override
        public void showDuration(boolean show) {
            showDuration = show;
            refreshUi();
        }

        @Override
        public void showSeekBar(boolean show) {
            seekBar.setVisibility(show ? VISIBLE : GONE);
        }

        @Override
        public void showMenuButton(boolean show) {
            // The stand-in draws no menu button.
        }

        @Override
        public void showYouTubeButton(boolean show) {
            // The stand-in draws no YouTube button.
        }

        @Override
        public void showFullscreenButton(boolean show) {
            // The stand-in draws no fullscreen button.
        }
    }
}
