/*
 * Plays a FourStep's embedded Vimeo video inside the fragment and links it to other screens
 * through EventBus. It posts VideoStatus and ReadyToRecord events, and it handles VideoOperation
 * commands. When the FourStep has both a start and an end time, the time listener keeps playback
 * inside that window. For fullscreen, it hands the player to JellaVimeoPlayerActivity, then
 * restores the position and play state from that activity's result. The fragment registers with
 * EventBus in onViewCreated and unregisters in onDestroyView, so the handlers that call
 * requireView only receive events while the view exists.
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
import com.zenlemex.jellaandroid.utils.Constant
import com.zenlemex.jellaandroid.view.activity.JellaVimeoPlayerActivity
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerStateListener
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerTimeListener
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView

import kotlinx.android.synthetic.main.fragment_four_step_source_vimeo.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FourStepSourceVimeoFragment : BaseFragment() {

    companion object {
        private const val EXTRA_FOUR_STEP = "EXTRA_FOUR_STEP"

        fun newInstance(fourStep: FourStep) = FourStepSourceVimeoFragment().apply {
            arguments = Bundle().apply {
                putParcelable(EXTRA_FOUR_STEP, fourStep)
            }
        }
    }

    private lateinit var fourStep: FourStep
    /**
     * This request code lets onActivityResult recognise the result coming back from the fullscreen
     * activity.
     */
    private val REQUEST_FULLSCREEN: Int = 1234

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fourStep = arguments?.getParcelable(EXTRA_FOUR_STEP)!!
        return inflater.inflate(R.layout.fragment_four_step_source_vimeo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adding the player as an observer makes it follow the fragment's lifecycle.
        lifecycle.addObserver(view.vimeoPlayer)
        initVimeoPlayer()
        loadVimeoPlayer()

        // Registration happens after the load call. Any VideoStatus.error that loadVimeoPlayer
        // posts has already gone out before this fragment can receive events.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun initVimeoPlayer() {
        lifecycle.addObserver(requireView().vimeoPlayer)

        requireView().vimeoPlayer.addReadyListener(object : VimeoPlayerReadyListener {
            // Readiness to record depends on the player becoming ready. That differs from the
            // image fragment's fixed delay. VideoStatus.ready is posted first.
            override fun onReady(title: String?, duration: Float, textTrackArray: Array<TextTrack>?) {
                // Send Event
                EventBus.getDefault().post(VideoStatus.ready)
                EventBus.getDefault().post(ReadyToRecord())
            }

            override fun onInitFailed() {
                // Send Event
                EventBus.getDefault().post(VideoStatus.error)
            }
        })

        requireView().vimeoPlayer.addStateListener(object : VimeoPlayerStateListener {
            override fun onPlaying(duration: Float) {
            }

            override fun onPaused(seconds: Float) {
            }

            override fun onEnded(duration: Float) {
            }
        })

        requireView().vimeoPlayer.addTimeListener(object : VimeoPlayerTimeListener {
            // For example, with start 10 and end 30, once the reported second reaches 30 the
            // player seeks back to 10 and pauses. This rewinds to the start and pauses rather than
            // looping.
            override fun onCurrentSecond(second: Float) {

                // If either bound is missing, the video plays freely to its end.
                if (fourStep.videoStartAt == null || fourStep.videoEndAt == null) {
                    return
                }

                if (second >= fourStep.videoEndAt!!) {
                    requireView().vimeoPlayer.seekTo(fourStep.videoStartAt!!.toFloat())
                    requireView().vimeoPlayer.pause()
                }
            }
        })


    }

    fun loadVimeoPlayer() {

        try {
            // Init Vimeo Parameters
            val videoId = (fourStep.embeddedVideoId ?: "").toInt()

            // Init Vimeo Player
            requireView().vimeoPlayer.initialize(true, videoId, fourStep.embeddedVideoHashKey, Constant.vimeoBaseUrl)
        } catch (e: Exception) {
            // Log Exception
            logE(e)

            // Send Event
            EventBus.getDefault().post(VideoStatus.error)
        }

    }

    @Subscribe
    fun onEvent(event: VideoOperation) {
        when (event) {
            VideoOperation.play -> {
                requireView().vimeoPlayer.play()
            }
            VideoOperation.pause -> {
                requireView().vimeoPlayer.pause()
            }
            VideoOperation.fullScreen -> {
                // Pausing first stops the inline player before the fullscreen activity starts with
                // the same player view.
                requireView().vimeoPlayer.pause()
                // Missing bounds default to the whole video, from 0 up to Float.MAX_VALUE.
                val startAt = fourStep.videoStartAt?.toFloat() ?: 0.0f
                val endAt = fourStep.videoEndAt?.toFloat() ?: Float.MAX_VALUE

                // Start FullScreen Activity
                startActivityForResult(
                    JellaVimeoPlayerActivity.createIntent(activity!!,
                        JellaVimeoPlayerActivity.REQUEST_ORIENTATION_LANDSCAPE,
                        requireView().vimeoPlayer, startAt, endAt),
                    REQUEST_FULLSCREEN
                )
            }
            // Reloading goes through the same try/catch as the first load, so a bad id posts
            // VideoStatus.error again.
            VideoOperation.reloadVideo -> {
                loadVimeoPlayer()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK result carrying REQUEST_FULLSCREEN is handled. In that case data must
        // be non-null, or the !! below throws.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_FULLSCREEN) {

                // Get Intent Parameters
                val seekTo =
                    data!!.getFloatExtra(JellaVimeoPlayerActivity.RESULT_STATE_VIDEO_PLAY_AT, 0.0f)
                // Seek Video Player To Current Position
                requireView().vimeoPlayer.seekTo(seekTo)

                // Get Intent Parameters
                when (
                    PlayerState.valueOf(
                        data.getStringExtra(JellaVimeoPlayerActivity.RESULT_STATE_PLAYER_STATE)
                    )) {
                    PlayerState.PLAYING -> requireView().vimeoPlayer.play()
                    PlayerState.PAUSED -> requireView().vimeoPlayer.pause()
                }
            }
        }
    }

}
