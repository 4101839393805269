/*
 * Plays one segment of a FourStep item's YouTube video and connects the player to EventBus.
 * onCreateView reads the FourStep from the arguments, and onViewCreated then ties the player view
 * to the lifecycle, creates the tracker, starts the player and registers for events. Once the
 * player is ready it loads the video at videoStartAt, posts status events when its state changes,
 * and rewinds and pauses when playback passes videoEndAt. VideoOperation events drive play, pause,
 * reload and a fullscreen hand-off, and the position and state that come back from fullscreen are
 * applied to this player. youTubePlayer is set only in onInitSuccess, so play, pause and
 * fullscreen events need initialization to have succeeded first.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.VideoOperation
import com.zenlemex.jellaandroid.model.app.VideoStatus
import com.zenlemex.jellaandroid.model.backend.FourStep
import com.zenlemex.jellaandroid.model.event.ReadyToRecord
import com.zenlemex.jellaandroid.view.activity.YoutubeVideoPlayerActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.player.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FourStepSourceYoutubeFragment : BaseFragment() {

    /**
     * Request code sent with the fullscreen activity and matched again in onActivityResult.
     */
    private val REQUEST_FULLSCREEN = 1234

    private lateinit var fourStep: FourStep

    private lateinit var youTubePlayer: YouTubePlayer
    /**
     * Listens to the player and records its latest state and second, which the fullscreen hand-off
     * reads.
     */
    private lateinit var youTubePlayerTracker: YouTubePlayerTracker

    companion object {

        private const val EXTRA_FOUR_STEP ="EXTRA_FOUR_STEP"

        /**
         * The FourStep goes in as a Parcelable argument, so the fragment can be built only through
         * this factory and still read it after recreation.
         */
        fun newInstance(fourStep: FourStep): FourStepSourceYoutubeFragment =
            FourStepSourceYoutubeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_FOUR_STEP, fourStep)
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Throws if the argument is missing; this must run before onViewCreated, which reads
        // fourStep through the player listeners.
        fourStep = arguments?.getParcelable(EXTRA_FOUR_STEP) ?: throw NullPointerException()
        return inflater.inflate(R.layout.fragment_four_step_source_youtube, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registers the player view as a lifecycle observer so that it follows the fragment's
        // lifecycle.
        lifecycle.addObserver(requireView().findViewById<YouTubePlayerView>(R.id.youTubePlayerView))
        youTubePlayerTracker = YouTubePlayerTracker()
        loadYoutubePlayer()
        // Pairs with the unregister call in onDestroyView, so events are received only while the
        // view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun loadYoutubePlayer() = with(requireView()) {
        val options = IFramePlayerOptions.Builder()
            .ccLoadPolicy(0)
            .build()

        // Hides the built-in fullscreen, menu, title and YouTube buttons; fullscreen is reached
        // only through VideoOperation.fullScreen.
        findViewById<YouTubePlayerView>(R.id.youTubePlayerView).playerUIController.showMenuButton(false)
        findViewById<YouTubePlayerView>(R.id.youTubePlayerView).playerUIController.showCurrentTime(true)
        findViewById<YouTubePlayerView>(R.id.youTubePlayerView).playerUIController.showDuration(true)
        findViewById<YouTubePlayerView>(R.id.youTubePlayerView).playerUIController.showSeekBar(true)
        findViewById<YouTubePlayerView>(R.id.youTubePlayerView).playerUIController.showVideoTitle(false)
        findViewById<YouTubePlayerView>(R.id.youTubePlayerView).playerUIController.showYouTubeButton(false)
        findViewById<YouTubePlayerView>(R.id.youTubePlayerView).playerUIController.showFullscreenButton(false)

        findViewById<YouTubePlayerView>(R.id.youTubePlayerView).initialize(object :
            YouTubePlayerInitListener {
            override fun onInitSuccess(youTubePlayer: YouTubePlayer) {
                this@FourStepSourceYoutubeFragment.youTubePlayer = youTubePlayer
                youTubePlayer.addListener(object : AbstractYouTubePlayerListener() {
                    override fun onReady() {
                        // With videoStartAt 30 the video loads at 30f; with null it starts at 0,
                        // and a null embed id is passed as an empty string.
                        val startAt = fourStep.videoStartAt?.toFloat() ?: 0F
                        youTubePlayer.loadVideo(fourStep.embeddedYoutubeId ?: "", startAt)
                    }

                    override fun onStateChange(playerState: PlayerConstants.PlayerState) {
                        super.onStateChange(playerState)
                        when(playerState) {
                            PlayerConstants.PlayerState.PLAYING -> {
                                // Each entry into PLAYING, including a resume after a pause, posts
                                // both the ready status and ReadyToRecord; UNKNOWN reports an
                                // error and other states post nothing.
                                EventBus.getDefault().post(VideoStatus.ready)
                                EventBus.getDefault().post(ReadyToRecord())
                            }
                            PlayerConstants.PlayerState.UNKNOWN -> {
                                EventBus.getDefault().post(VideoStatus.error)
                            }
                        }
                    }

                    // At the end of the segment, rewind to its start and stop
                    override fun onCurrentSecond(second: Float) {
                        // The stop applies only when both bounds exist; for example, with start 30
                        // and end 45, a tick at 45.2 seeks to 30 and pauses.
                        fourStep.videoStartAt?.let { startAt ->
                            val endAt = fourStep.videoEndAt
                            if(endAt != null && endAt <= second) {
                                youTubePlayer.seekTo(startAt.toFloat())
                                youTubePlayer.pause()
                            }
                        }
                    }
                })
                youTubePlayer.addListener(youTubePlayerTracker)
            }
        }, true, options)
    }

    @Subscribe
    fun onEvent(event: VideoOperation) {
        when(event) {
            VideoOperation.play -> youTubePlayer.play()
            VideoOperation.pause -> youTubePlayer.pause()
            VideoOperation.fullScreen -> {
                youTubePlayer.pause()
                val startAt = fourStep.videoStartAt?.toFloat() ?: 0F
                // A missing end becomes Float.MAX_VALUE, so the fullscreen player gets no
                // effective end limit.
                val endAt = fourStep.videoEndAt?.toFloat() ?: Float.MAX_VALUE
                val isPlaying = (PlayerConstants.PlayerState.PLAYING == youTubePlayerTracker.state)
                // Throws if the fragment is not attached to an activity.
                val context = activity ?: throw NullPointerException()
                startActivityForResult(YoutubeVideoPlayerActivity.createIntent(context, YoutubeVideoPlayerActivity.REQUEST_ORIENTATION_LANDSCAPE, isPlaying, fourStep.embeddedYoutubeId ?: "", youTubePlayerTracker.currentSecond, startAt, endAt, true), REQUEST_FULLSCREEN)
            }
            VideoOperation.reloadVideo -> loadYoutubePlayer()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or other result leaves this player paused, as the fullscreen branch left it.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_FULLSCREEN) {
            //play at
            val currentSecond = data!!.getFloatExtra(YoutubeVideoPlayerActivity.RESULT_STATE_VIDEO_PLAY_AT, 0F)
            // Resumes from the position fullscreen reached, or from 0 if the extra is absent.
            youTubePlayer.seekTo(currentSecond)
            //playing
            val state = PlayerConstants.PlayerState.valueOf(data.getStringExtra(YoutubeVideoPlayerActivity.RESULT_STATE_PLAYER_STATE))
            // Enum valueOf throws on a missing or unrecognized state name; only PLAYING and PAUSED
            // change the player here.
            when(state) {
                PlayerConstants.PlayerState.UNKNOWN -> Unit
                PlayerConstants.PlayerState.UNSTARTED -> Unit
                PlayerConstants.PlayerState.ENDED -> Unit
                PlayerConstants.PlayerState.PLAYING -> youTubePlayer.play()
                PlayerConstants.PlayerState.PAUSED -> youTubePlayer.pause()
                PlayerConstants.PlayerState.VIDEO_CUED -> Unit
                PlayerConstants.PlayerState.BUFFERING -> Unit
            }
        }
    }

}
