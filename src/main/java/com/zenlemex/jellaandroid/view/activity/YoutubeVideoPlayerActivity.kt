/*
 * Plays one YouTube video in a player view set up entirely from intent extras, and hands the
 * caller the video id, position and player state when the user backs out. onCreate reads the
 * extras, may lock the screen orientation, sets which player controls show, then starts the player
 * asynchronously. Once it is ready, the video is loaded or cued at currentStartAt, and a position
 * listener holds playback to a clip window. A tracker, registered as a second listener, records
 * the second and state that onBackPressed returns, and onDestroy releases the view.
 */
package com.zenlemex.jellaandroid.view.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle

import com.zenlemex.jellaandroid.R
import com.pierfrancescosoffritti.androidyoutubeplayer.player.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker
import kotlinx.android.synthetic.main.activity_youtube_video_player.*

class YoutubeVideoPlayerActivity : BaseActivity() {
    // Matched against the REQUEST_ORIENTATION_* constants, and any value other than portrait or
    // landscape, null included, leaves the orientation unchanged.
    private var orientation: String? = null

    // Assigned only in onInitSuccess, so it cannot be read before the player finishes
    // initializing.
    private lateinit var youTubePlayer: YouTubePlayer
    // Created before initialize so that onBackPressed can read it even if the player never became
    // ready.
    private lateinit var youTubePlayerTracker: YouTubePlayerTracker

    private var autoPlay = false
    lateinit var videoId: String
    // videoStartAt is the clip's lower bound, while currentStartAt is where playback begins. For
    // example, a clip from 10 to 30 resumed at 18 starts at 18, but a resume point of 5 is
    // reported as second 5, so the player jumps to 10 and pauses.
    private var videoStartAt = 0f
    private var currentStartAt = 0f
    // When no end extra is given, this default means there is no upper bound.
    private var videoEndAt = Float.MAX_VALUE
    private var showSeekBar = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orientation = intent.getStringExtra(EXTRA_ORIENTATION)

        if (REQUEST_ORIENTATION_PORTRAIT == orientation) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else if (REQUEST_ORIENTATION_LANDSCAPE == orientation) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        autoPlay = intent.getBooleanExtra(EXTRA_AUTO_PLAY, false)
        videoId = intent.getStringExtra(EXTRA_YOUTUBE_VIDEO_ID)
        videoStartAt = intent.getFloatExtra(EXTRA_YOUTUBE_START_AT, 0f)
        currentStartAt = intent.getFloatExtra(EXTRA_CUTTENT_START_AT, 0f)
        videoEndAt = intent.getFloatExtra(EXTRA_YOUTUBE_END_AT, Float.MAX_VALUE)
        showSeekBar = intent.getBooleanExtra(EXTRA_SHOW_SEEK_BAR, false)

        // Must come before any use of youTubePlayerView, because the synthetic property finds that
        // view in this layout.
        setContentView(R.layout.activity_youtube_video_player)

        // Lets the player view follow the activity's lifecycle events.
        lifecycle.addObserver(youTubePlayerView)

        youTubePlayerTracker = YouTubePlayerTracker()

        val options = IFramePlayerOptions.Builder()
            .ccLoadPolicy(0)
            .build()

        // The current time and seek bar appear only when showSeekBar is set, and the other
        // controls are fixed.
        youTubePlayerView.playerUIController.showMenuButton(false)
        youTubePlayerView.playerUIController.showCurrentTime(showSeekBar)
        youTubePlayerView.playerUIController.showDuration(false)
        youTubePlayerView.playerUIController.showSeekBar(showSeekBar)
        youTubePlayerView.playerUIController.showVideoTitle(true)
        youTubePlayerView.playerUIController.showYouTubeButton(false)
        youTubePlayerView.playerUIController.showFullscreenButton(false)

        youTubePlayerView.initialize(object : YouTubePlayerInitListener {
            override fun onInitSuccess(youTubePlayer: YouTubePlayer) {
                this@YoutubeVideoPlayerActivity.youTubePlayer = youTubePlayer

                youTubePlayer.addListener(object : AbstractYouTubePlayerListener() {
                    override fun onReady() {
                        // loadVideo starts playing at once, while cueVideo only prepares the
                        // video, so the user has to press play.
                        if (autoPlay) {
                            youTubePlayer.loadVideo(videoId, currentStartAt)
                        } else {
                            youTubePlayer.cueVideo(videoId, currentStartAt)
                        }
                    }

                    // Keep playback inside the [videoStartAt, videoEndAt) range
                    override fun onCurrentSecond(second: Float) {
                        if (second < videoStartAt) {
                            youTubePlayer.seekTo(videoStartAt)
                            youTubePlayer.pause()
                        }
                        // The check uses >=, so reaching the end exactly rewinds to videoStartAt.
                        // With the default end of Float.MAX_VALUE it never fires.
                        if (second >= videoEndAt) {
                            youTubePlayer.seekTo(videoStartAt)
                            youTubePlayer.pause()
                        }
                    }
                })

                youTubePlayer.addListener(youTubePlayerTracker)
            }
        }, true, options)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        when (newConfig?.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
            }
            Configuration.ORIENTATION_PORTRAIT -> {
            }
        }
    }

    // Replaces the default back behaviour, reporting the result and then calling finish.
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(RESULT_STATE_VIDEO_ID, videoId)
        intent.putExtra(RESULT_STATE_VIDEO_PLAY_AT, youTubePlayerTracker.currentSecond)
        // The state is sent as its enum name string, so the caller has to parse it back.
        intent.putExtra(RESULT_STATE_PLAYER_STATE, youTubePlayerTracker.state.name)

        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onDestroy() {
        // Releases the player before the activity is torn down.
        youTubePlayerView.release()
        super.onDestroy()
    }

    companion object {
        /**
         * Keys the caller uses to read the data returned by onBackPressed.
         */
        const val RESULT_STATE_VIDEO_ID = "RESULT_STATE_VIDEO_ID"
        const val RESULT_STATE_PLAYER_STATE = "RESULT_STATE_PLAYER_STATE"
        const val RESULT_STATE_VIDEO_PLAY_AT = "RESULT_STATE_VIDEO_PLAY_AT"

        private const val EXTRA_AUTO_PLAY = "EXTRA_AUTO_PLAY"
        private const val EXTRA_ORIENTATION = "EXTRA_ORIENTATION"
        private const val EXTRA_YOUTUBE_VIDEO_ID = "EXTRA_YOUTUBE_VIDEO_ID"
        private const val EXTRA_YOUTUBE_START_AT = "EXTRA_YOUTUBE_START_AT"
        private const val EXTRA_CUTTENT_START_AT = "EXTRA_CUTTENT_START_AT"
        private const val EXTRA_YOUTUBE_END_AT = "EXTRA_YOUTUBE_END_AT"
        private const val EXTRA_SHOW_SEEK_BAR = "EXTRA_SHOW_SEEK_BAR"

        /**
         * No branch in onCreate checks this value, so it keeps whatever orientation the activity
         * already has.
         */
        val REQUEST_ORIENTATION_AUTO = "REQUEST_ORIENTATION_AUTO"
        val REQUEST_ORIENTATION_PORTRAIT = "REQUEST_ORIENTATION_PORTRAIT"
        val REQUEST_ORIENTATION_LANDSCAPE = "REQUEST_ORIENTATION_LANDSCAPE"

        /**
         * Builds the only intent whose extras onCreate reads. currentStartAt comes before
         * videoStartAt here, so mixing up the two floats would silently swap the resume point and
         * the clip start.
         */
        fun createIntent(
            context: Context,
            orientation: String,
            autoPlay: Boolean,
            videoId: String,
            currentStartAt: Float,
            videoStartAt: Float,
            endAt: Float,
            showSeekBar: Boolean
        ): Intent {
            val intent = Intent(context, YoutubeVideoPlayerActivity::class.java)
            intent.putExtra(EXTRA_ORIENTATION, orientation)
            intent.putExtra(EXTRA_AUTO_PLAY, autoPlay)
            intent.putExtra(EXTRA_YOUTUBE_VIDEO_ID, videoId)
            intent.putExtra(EXTRA_CUTTENT_START_AT, currentStartAt)
            intent.putExtra(EXTRA_YOUTUBE_START_AT, videoStartAt)
            intent.putExtra(EXTRA_YOUTUBE_END_AT, endAt)
            intent.putExtra(EXTRA_SHOW_SEEK_BAR, showSeekBar)

            return intent
        }
    }
}
