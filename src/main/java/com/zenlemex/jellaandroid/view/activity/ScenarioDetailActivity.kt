/*
 * Shows one scenario's title, description and embedded Vimeo video, plus an optional start button.
 * The screen is built from the extras that createIntent packs and onCreate reads back. A
 * fullscreen button stays hidden until the player is ready. It then opens JellaVimeoPlayerActivity
 * for a result, and onActivityResult brings the returned position and play or pause state back
 * into the inline player. The start button records progress on the server, loads the scenario's
 * chapters, and replaces this screen with the chapter chooser.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.Scenario
import com.zenlemex.jellaandroid.utils.Constant
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_scenario_detail.*

@SuppressLint("CheckResult")
class ScenarioDetailActivity : BaseActivity() {

    // Passed when launching the fullscreen player and checked in onActivityResult so that only
    // that player's result is applied.
    var REQUEST_CODE = 1234

    companion object {

        private const val EXTRA_COURSE = "EXTRA_COURSE"
        private const val EXTRA_SCENARIO = "EXTRA_SCENARIO"
        private const val EXTRA_SHOW_BOTTOM_BUTTON = "EXTRA_SHOW_BOTTOM_BUTTON"

        /**
         * Course and scenario travel as parcelables. showBottomButton decides whether onCreate
         * shows the start button, and it reads as false when absent.
         */
        fun createIntent(context: Context, course: Course, scenario: Scenario, showBottomButton: Boolean): Intent {
            val intent = Intent(context, ScenarioDetailActivity::class.java)
            intent.putExtra(EXTRA_COURSE, course)
            intent.putExtra(EXTRA_SCENARIO, scenario)
            intent.putExtra(EXTRA_SHOW_BOTTOM_BUTTON, showBottomButton)
            return intent
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These extras are assigned to non-null types, so a missing course or scenario throws here
        // instead of passing a null on.
        val course: Course = intent.getParcelableExtra(EXTRA_COURSE)
        val scenario: Scenario = intent.getParcelableExtra(EXTRA_SCENARIO)
        val showBottomButton = intent.getBooleanExtra(EXTRA_SHOW_BOTTOM_BUTTON, false)

        setContentView(R.layout.activity_scenario_detail)

        appBarBackImageView.setOnClickListener { onBackPressed() }

        // Kept hidden and disabled until the player's onReady fires, so the fullscreen player
        // cannot be opened before the video has loaded.
        appBarFullscreenImageView.visibility = View.INVISIBLE
        appBarFullscreenImageView.isEnabled = false
        appBarFullscreenImageView.setOnClickListener {
            startActivityForResult(
                    JellaVimeoPlayerActivity.createIntent(
                            this,
                            JellaVimeoPlayerActivity.REQUEST_ORIENTATION_LANDSCAPE,
                            vimeoPlayer
                    ),
                    REQUEST_CODE
            )
        }

        appBarTitleTextView.text = scenario.title
        descriptionTextView.text = scenario.description

        // Registering the player as a lifecycle observer lets it follow this activity's lifecycle
        // events.
        lifecycle.addObserver(vimeoPlayer)
        // A null id (the !! check), a non-numeric id or a failing initialisation throws here. The
        // catch only logs it, so the screen stays up with no video and the fullscreen button stays
        // hidden.
        try {
            val videoId = Integer.parseInt(scenario.embeddedVideoId!!)
            vimeoPlayer.initialize(true, videoId, scenario.embeddedVideoHashKey, Constant.vimeoBaseUrl)
            vimeoPlayer.addReadyListener(object : VimeoPlayerReadyListener {
                override fun onReady(title: String?, duration: Float, textTrackArray: Array<out TextTrack>?) {
                    appBarFullscreenImageView.visibility = View.VISIBLE
                    appBarFullscreenImageView.isEnabled = true
                }
                // On failure the fullscreen button stays disabled and only a toast is shown.
                override fun onInitFailed() {
                    toastLong(R.string.error_video_notfound_dialog_title)
                }
            })
        } catch (e: Exception) {
            logE(e)
        }

        startButton.visibility = if (showBottomButton) View.VISIBLE else View.GONE
        startButton.setOnClickListener {
            fetchChaptersScenario(course, scenario)
        }

    }

    // The chapters request runs only after the progress post succeeds, because flatMap chains
    // them. Both calls run on the io scheduler and deliver to the main thread. doOnTerminate
    // restores the progress view and touch on both success and error.
    private fun fetchChaptersScenario(course: Course, scenario: Scenario) {

        // Declared before assignment so that the final callback can dispose this same
        // subscription.
        var disposable: Disposable? = null
        disposable = appComponent()
                .apiService()
                .postScenarioProgresses(scenario.id.toString())
                .flatMap { appComponent().apiService().getChaptersScenario(scenario.id) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    progressView.visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    progressView.visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe(
                        { chapters ->
                            if (chapters.size == 0) {
                                toastLong(R.string.course_detail_no_chapter)
                            } else {
                                startActivity(ChooseScenarioChapterActivity.createIntent(this, course, scenario, chapters))
                                finish()
                            }
                        },
                        { e ->
                            logE(e)
                            toastShort(e)
                        },
                        { disposable?.dispose() }
                )

    }

    // Only a RESULT_OK carrying REQUEST_CODE is handled. data is then assumed non-null, and a
    // missing play time seeks to 0.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (resultCode) {
            Activity.RESULT_OK -> {
                if(requestCode == REQUEST_CODE) {
                    val videoPlayTime = data!!.getFloatExtra(JellaVimeoPlayerActivity.RESULT_STATE_VIDEO_PLAY_AT, 0F)
                    vimeoPlayer.seekTo(videoPlayTime)

                    // valueOf needs the exact name of a PlayerState constant. Any state other than
                    // PLAYING or PAUSED leaves playback as it is after the seek.
                    val playerState = PlayerState.valueOf(data.getStringExtra(JellaVimeoPlayerActivity.RESULT_STATE_PLAYER_STATE))
                    when (playerState) {
                        PlayerState.PLAYING -> vimeoPlayer.play()
                        PlayerState.PAUSED -> vimeoPlayer.pause()
                    }
                }
            }
            else -> {}
        }

    }

}
