/*
 * Extras carry everything between the two players. createIntent writes them from the inline
 * VimeoPlayerView, and onCreate reads them before the layout is set. The ready listener applies
 * the copied time and state only once the player reports it has loaded. The time listener and the
 * back handler share videoId and the range held in fields, and the result uses the public
 * RESULT_STATE keys, which the caller reads from its activity result.
 */
package com.zenlemex.jellaandroid.view.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle

import com.zenlemex.jellaandroid.R
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerTimeListener
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView
import kotlinx.android.synthetic.main.activity_jella_vimeo_player.*

/**
 * Plays the video of an inline Vimeo player fullscreen, from that player's position and state.
 * Back returns the position and state reached here, for the caller to resume with.
 */
class JellaVimeoPlayerActivity : BaseActivity() {
    // Kept in a field so onBackPressed can return it; 0 when the intent carries no id.
    private var videoId = 0
    // Lower bound enforced by the time listener, and the point it seeks back to; 0 plays from the
    // beginning.
    private var videoStartAt = 0f
    // Float.MAX_VALUE means no end limit.
    private var videoEndAt = Float.MAX_VALUE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any other value, including null or REQUEST_ORIENTATION_AUTO, leaves requestedOrientation
        // as the activity already had it.
        val orientation = intent.getStringExtra(EXTRA_ORIENTATION)
        if (REQUEST_ORIENTATION_PORTRAIT == orientation) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else if (REQUEST_ORIENTATION_LANDSCAPE == orientation) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        // Missing range extras give start 0 and end Float.MAX_VALUE, so a video opened with the
        // three-argument createIntent plays unrestricted.
        videoId = intent.getIntExtra(EXTRA_VIMEO_VIDEO_ID, 0)
        videoStartAt = intent.getFloatExtra(EXTRA_VIMEO_START_AT, 0f)
        videoEndAt = intent.getFloatExtra(EXTRA_VIMEO_END_AT, Float.MAX_VALUE)
        // The inline player's position; applied in onReady rather than here, once the player has
        // loaded the video.
        val playAt = intent.getFloatExtra(EXTRA_PLAY_AT, 0f)
        // Only the PLAYING state name resumes playback; any other name, or none, leaves play()
        // uncalled after the seek.
        val playing = intent.getStringExtra(EXTRA_PLAYER_STATE) == PlayerState.PLAYING.name

        setContentView(R.layout.activity_jella_vimeo_player)

        // Registered as a lifecycle observer so the view receives this activity's lifecycle
        // events.
        lifecycle.addObserver(vimeoPlayer)
        vimeoPlayer.addReadyListener(object : VimeoPlayerReadyListener {
            override fun onReady(title: String?, duration: Float, textTrackArray: Array<TextTrack>?) {
                vimeoPlayer.seekTo(playAt)
                if (playing) {
                    vimeoPlayer.play()
                }
            }

            // Shows a short error toast; the activity stays open.
            override fun onInitFailed() {
                toastShort(R.string.error)
            }
        })
        // Keep playback inside the [videoStartAt, videoEndAt) range
        vimeoPlayer.addTimeListener(object : VimeoPlayerTimeListener {
            // Example: with range 10 to 20, a report of 20.0 or 9.5 jumps back to 10 and pauses,
            // while 19.9 plays on. With the defaults 0 and Float.MAX_VALUE no report triggers it.
            // A copied playAt outside the range is pulled back to the start at the first report.
            override fun onCurrentSecond(second: Float) {
                if (second < videoStartAt || second >= videoEndAt) {
                    vimeoPlayer.seekTo(videoStartAt)
                    vimeoPlayer.pause()
                }
            }
        })
        // Called after both listeners are added, so the ready and time callbacks are in place
        // before loading begins; the id, hash key and base URL come straight from the inline
        // player.
        vimeoPlayer.initialize(
            true,
            videoId,
            intent.getStringExtra(EXTRA_VIMEO_HASH_KEY),
            intent.getStringExtra(EXTRA_VIMEO_BASE_URL)
        )
    }

    // The result must be set before finish so the caller receives RESULT_OK with the time and
    // state read at the moment back is pressed.
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(RESULT_STATE_VIDEO_ID, videoId)
        intent.putExtra(RESULT_STATE_VIDEO_PLAY_AT, vimeoPlayer.getCurrentTimeSeconds())
        intent.putExtra(RESULT_STATE_PLAYER_STATE, vimeoPlayer.playerState.name)

        setResult(RESULT_OK, intent)
        finish()
    }

    companion object {
        /**
         * Public keys the caller reads from the returned intent; the EXTRA keys below stay private
         * because only createIntent writes them.
         */
        const val RESULT_STATE_VIDEO_ID = "RESULT_STATE_VIDEO_ID"
        const val RESULT_STATE_PLAYER_STATE = "RESULT_STATE_PLAYER_STATE"
        const val RESULT_STATE_VIDEO_PLAY_AT = "RESULT_STATE_VIDEO_PLAY_AT"

        private const val EXTRA_ORIENTATION = "EXTRA_ORIENTATION"
        private const val EXTRA_VIMEO_VIDEO_ID = "EXTRA_VIMEO_VIDEO_ID"
        private const val EXTRA_VIMEO_HASH_KEY = "EXTRA_VIMEO_HASH_KEY"
        private const val EXTRA_VIMEO_BASE_URL = "EXTRA_VIMEO_BASE_URL"
        private const val EXTRA_PLAY_AT = "EXTRA_PLAY_AT"
        private const val EXTRA_PLAYER_STATE = "EXTRA_PLAYER_STATE"
        private const val EXTRA_VIMEO_START_AT = "EXTRA_VIMEO_START_AT"
        private const val EXTRA_VIMEO_END_AT = "EXTRA_VIMEO_END_AT"

        /**
         * Values for createIntent's orientation argument; onCreate acts only on the portrait and
         * landscape values.
         */
        val REQUEST_ORIENTATION_AUTO = "REQUEST_ORIENTATION_AUTO"
        val REQUEST_ORIENTATION_PORTRAIT = "REQUEST_ORIENTATION_PORTRAIT"
        val REQUEST_ORIENTATION_LANDSCAPE = "REQUEST_ORIENTATION_LANDSCAPE"

        /** Opens the video of vimeoPlayer where it is now, in the same state. */
        fun createIntent(context: Context, orientation: String, vimeoPlayer: VimeoPlayerView): Intent {
            // The video source, current time and state are read from the inline view now, so later
            // changes to that view do not reach the new screen.
            val intent = Intent(context, JellaVimeoPlayerActivity::class.java)
            intent.putExtra(EXTRA_ORIENTATION, orientation)
            intent.putExtra(EXTRA_VIMEO_VIDEO_ID, vimeoPlayer.videoId)
            intent.putExtra(EXTRA_VIMEO_HASH_KEY, vimeoPlayer.hashKey)
            intent.putExtra(EXTRA_VIMEO_BASE_URL, vimeoPlayer.baseUrl)
            intent.putExtra(EXTRA_PLAY_AT, vimeoPlayer.getCurrentTimeSeconds())
            intent.putExtra(EXTRA_PLAYER_STATE, vimeoPlayer.playerState.name)
            return intent
        }

        /**
         * Playback is kept within [startAt, endAt): reaching endAt (or falling below startAt)
         * seeks back to startAt and pauses.
         */
        fun createIntent(context: Context, orientation: String, vimeoPlayer: VimeoPlayerView, startAt: Float, endAt: Float): Intent {
            // Builds the unbounded intent first, then adds the two bounds; e.g. startAt 30 and
            // endAt 45 confine playback to 30 up to, but not including, 45.
            val intent = createIntent(context, orientation, vimeoPlayer)
            intent.putExtra(EXTRA_VIMEO_START_AT, startAt)
            intent.putExtra(EXTRA_VIMEO_END_AT, endAt)
            return intent
        }
    }
}
