/*
 * Shows one course passed in through the launching intent: a Vimeo player for its video, its HTML
 * content in a WebView, and a start button that loads chapters or scenarios from the API and opens
 * the matching chooser. The fullscreen button stays hidden until the player reports ready, then
 * hands the player to JellaVimeoPlayerActivity and waits for a result. onActivityResult applies
 * the returned playback time and player state to the inline player, so playback continues where
 * fullscreen left it.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.utils.Constant
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

@SuppressLint("CheckResult")
class CourseDetailActivity : BaseActivity() {

    companion object {
        const val EXTRA_COURSE = "EXTRA_COURSE"

        /**
         * Callers start this screen through here, since onCreate reads the course back under
         * EXTRA_COURSE.
         */
        fun createIntent(context: Context, course: Course): Intent {
            return Intent(context, CourseDetailActivity::class.java).apply {
                // Course is Parcelable, so onCreate can read the course back with
                // getParcelableExtra under the same key.
                putExtra(EXTRA_COURSE, course)
            }
        }
    }

    /**
     * Request code for the fullscreen player; onActivityResult acts only on results with this code
     * and RESULT_OK and ignores all others.
     */
    var REQUEST_CODE: Int = 1234

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val course: Course =
            intent.getParcelableExtra(EXTRA_COURSE)
        setContentView(R.layout.activity_course_detail)

        findViewById<ImageView>(R.id.appBarBackImageView).setOnClickListener { onBackPressed() }

        // Hidden and disabled from the start so fullscreen cannot be opened before the player has
        // loaded; onReady below reveals it.
        findViewById<ImageView>(R.id.appBarFullscreenImageView).apply {
            visibility = View.INVISIBLE
            isEnabled = false
        }

        // Hands the inline player view to the fullscreen activity's intent builder; the result
        // comes back to onActivityResult under REQUEST_CODE.
        findViewById<ImageView>(R.id.appBarFullscreenImageView).setOnClickListener {
            startActivityForResult(JellaVimeoPlayerActivity.createIntent(
                this,
                JellaVimeoPlayerActivity.REQUEST_ORIENTATION_LANDSCAPE,
                findViewById(R.id.vimeoPlayer)
            ), REQUEST_CODE)
        }

        // Initialize Course View
        findViewById<TextView>(R.id.appBarTitleTextView).text = course.title
        lifecycle.addObserver(findViewById<VimeoPlayerView>(R.id.vimeoPlayer))
        try {
            // toInt throws NumberFormatException for a non-numeric id such as "12ab"; the catch
            // below logs it, the player is not initialized and the fullscreen button stays hidden.
            val vimeoVideoId: Int = course.embeddedVideoId.toInt()
            findViewById<VimeoPlayerView>(R.id.vimeoPlayer).initialize(
                true,
                vimeoVideoId,
                course.embeddedVideoHashKey,
                Constant.vimeoBaseUrl
            )
            findViewById<VimeoPlayerView>(R.id.vimeoPlayer).addReadyListener(object :
                VimeoPlayerReadyListener {
                // This is the only place fullscreen becomes usable; if setup fails, onInitFailed
                // shows a toast and the button stays hidden and disabled.
                override fun onReady(title: String?, duration: Float, textTrackArray: Array<TextTrack>?) {
                    findViewById<ImageView>(R.id.appBarFullscreenImageView).apply {
                        visibility = View.VISIBLE
                        isEnabled = true
                    }
                }

                override fun onInitFailed() {
                    toastLong(R.string.error_video_notfound_dialog_title)
                }
            })
        } catch (e: Exception) {
            logE(e)
        }
        findViewById<WebView>(R.id.contentWebView).apply {
            settings.apply {
                blockNetworkImage = false
                loadsImagesAutomatically = true
                // The WebView cache is bypassed, so the content is loaded fresh, and images in the
                // HTML load automatically.
                cacheMode = WebSettings.LOAD_NO_CACHE
            }
            setBackgroundColor(ContextCompat.getColor(this@CourseDetailActivity, R.color.lightBg))
            scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
            // The charset is given in the MIME type so non-ASCII course text decodes as UTF-8. With a
            // base URL the text is taken as it is, so "#" and "%" in it are not read as URL escapes.
            loadDataWithBaseURL(
                null,
                course.appContent,
                "text/html; charset=utf-8",
                "UTF-8",
                null
            )
        }

        findViewById<MaterialButton>(R.id.startCourseButton).setOnClickListener {
            // Picks the API call by course type: "basic" loads chapters, "scenario" loads
            // scenarios, and any other value makes the tap do nothing.
            when (course.fourStepsType) {
                "basic" -> fetchChapters(course)
                "scenario" -> fetchScenarios(course)
            }
        }
    }

    /**
     * Fetches chapters on the io scheduler and handles them on the main thread. doOnSubscribe
     * shows the progress view and blocks touch; doOnTerminate runs on both success and error, so
     * the screen is unblocked after either outcome. An empty list shows a toast instead of opening
     * the chooser, and errors are logged and toasted.
     */
    private fun fetchChapters(course: Course) {
        var disposable: Disposable? = null
        disposable =
            appComponent().apiService().getChapterModel(course.id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
                    findViewById<View>(R.id.progressView).visibility = View.VISIBLE
                    enableTouch(false)
                }.doOnTerminate {
                    findViewById<View>(R.id.progressView).visibility = View.GONE
                    enableTouch(true)
                }.subscribe({ chapterModel ->
                    if (chapterModel.chapters.size == 0) {
                        toastLong(R.string.course_detail_no_chapter)
                    } else {
                        startActivity(ChooseChapterActivity.createIntent(this, course, chapterModel))
                    }
                }, { throwable -> logE(throwable); toastShort(throwable) }, Action {
                    disposable?.dispose()
                })
    }

    /**
     * Same flow as fetchChapters against the scenario endpoint, opening ChooseScenarioActivity; an
     * empty scenario list shows the same no-chapter toast.
     */
    private fun fetchScenarios(course: Course) {
        var disposable: Disposable? = null
        disposable =
            appComponent().apiService().getScenarioModel(course.id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
                    findViewById<View>(R.id.progressView).visibility = View.VISIBLE
                    enableTouch(false)
                }.doOnTerminate {
                    findViewById<View>(R.id.progressView).visibility = View.GONE
                    enableTouch(true)
                }.subscribe({ scenarioModel ->
                    if (scenarioModel.scenarios.size == 0) {
                        toastLong(R.string.course_detail_no_chapter)
                    } else {
                        startActivity(ChooseScenarioActivity.createIntent(this, course, scenarioModel))
                    }
                }, { throwable -> logE(throwable); toastShort(throwable) }, Action {
                    disposable?.dispose()
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            // A missing time extra falls back to 0.0, which seeks to the start; a fullscreen
            // session left at 42.5 seconds seeks the inline player to 42.5.
            val playbackTimeInSeconds =
                data!!.getFloatExtra(JellaVimeoPlayerActivity.RESULT_STATE_VIDEO_PLAY_AT, 0.0f)
            findViewById<VimeoPlayerView>(R.id.vimeoPlayer).seekTo(playbackTimeInSeconds)
            // The state arrives as the enum constant's name and is turned back into a constant by
            // valueOf; PLAYING resumes, PAUSED pauses, and any other state keeps only the seek.
            when (PlayerState.valueOf(data.getStringExtra(JellaVimeoPlayerActivity.RESULT_STATE_PLAYER_STATE))) {
                PlayerState.PLAYING -> findViewById<VimeoPlayerView>(R.id.vimeoPlayer).play()
                PlayerState.PAUSED -> findViewById<VimeoPlayerView>(R.id.vimeoPlayer).pause()
                else -> { }
            }
        }
    }
}
