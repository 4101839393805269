/*
 * Shows one word-imitation exercise: a Vimeo clip picked by page (1 slow, 2 normal), then lets the
 * learner record themselves through RecordAudioService, hear the take and upload it for checking.
 * Arguments from newInstance are read in onCreateView. onViewCreated then starts the player, wires
 * the buttons and registers for EventBus events. The state moves from initial to readyToRecord
 * when the video plays, to recording on record, to playSelfAudio when a CompleteRecord event
 * brings the file, and back to readyToRecord when playback ends. The check button uploads the
 * take, and the reply is passed on as a posted event. The shared mutable state is state,
 * mediaPlayer and localAudioFile.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.WordBase
import com.zenlemex.jellaandroid.model.backend.WordTest
import com.zenlemex.jellaandroid.model.backend.WordVerification
import com.zenlemex.jellaandroid.model.event.CompleteRecord
import com.zenlemex.jellaandroid.model.event.CompleteWordImitationSection
import com.zenlemex.jellaandroid.model.event.NextWordImitation
import com.zenlemex.jellaandroid.model.event.WordImitationFullscreen
import com.zenlemex.jellaandroid.model.event.WordImitationVideoError
import com.zenlemex.jellaandroid.model.event.WordImitationVideoReady
import com.zenlemex.jellaandroid.service.RecordAudioService
import com.zenlemex.jellaandroid.utils.Constant
import com.zenlemex.jellaandroid.utils.Tools
import com.zenlemex.jellaandroid.view.activity.JellaVimeoPlayerActivity
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerStateListener
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.fragment_word_imitation.*

import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The Rx subscriptions are not assigned from subscribe's return value in the normal way; each
 * Disposable is handed to disposables through also.
 */
@SuppressLint("CheckResult")
class WordImitationFragment : BaseFragment() {
    /**
     * Set once in onCreateView from the fragment arguments; touching it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wordBase: WordBase
    private lateinit var wordTest: WordTest
    /**
     * Only 1 and 2 have behaviour. Any other value makes loadVimeoPlayer show the error dialog,
     * leaves the speed label as laid out, and gives the check button nothing to do.
     */
    private var page = 0

    /**
     * Each value maps to a fixed set of visible buttons in setControlBarState, where every real
     * button has a greyed-out twin shown in its place.
     */
    private enum class State {
        initial,
        readyToRecord,
        recording,
        playSelfAudio
    }

    /**
     * Holds the last value passed to setControlBarState, which is the only place it is written.
     */
    private var state = State.initial

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Stays null until the first CompleteRecord event. readyToRecord checks whether it is null to
     * decide whether play and check are offered.
     */
    private var localAudioFile: File? = null

    private val maxVolume = 1.0f

    /**
     * Request code used when opening the fullscreen player and matched again in onActivityResult.
     */
    private var requestFullscreen = 1234
    /**
     * Passed to RecordAudioService as its timer value: 30000 ms, i.e. 30 seconds.
     */
    private val recordTimer = 30000L

    companion object {
        private const val EXTRA_WORD_BASE = "EXTRA_WORD_BASE"
        private const val EXTRA_WORD_TEST = "EXTRA_WORD_TEST"
        private const val EXTRA_PAGE = "EXTRA_PAGE"

        /**
         * Builds the fragment with its inputs in the arguments Bundle, so they are there again
         * when the system recreates the fragment.
         */
        fun newInstance(wordBase: WordBase, wordTest: WordTest, page: Int): WordImitationFragment {
            val fragment = WordImitationFragment()
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_WORD_BASE, wordBase)
            bundle.putParcelable(EXTRA_WORD_TEST, wordTest)
            bundle.putInt(EXTRA_PAGE, page)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The !! calls throw a NullPointerException if the fragment was built without newInstance and
     * so has no arguments.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        wordBase = arguments?.getParcelable(EXTRA_WORD_BASE)!!
        wordTest = arguments?.getParcelable(EXTRA_WORD_TEST)!!
        page = arguments?.getInt(EXTRA_PAGE)!!
        return inflater.inflate(R.layout.fragment_word_imitation, container, false)
    }

    /**
     * initVimeoPlayer attaches the ready and state listeners before loadVimeoPlayer calls
     * initialize, so the result of initializing reaches them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initVimeoPlayer()
        loadVimeoPlayer()

        when (page) {
            1 -> {
                speedTypeTextView.text = getString(R.string.word_imitation_slow)
            }
            2 -> {
                speedTypeTextView.text = getString(R.string.word_imitation_normal)
            }
        }

        contentTextView.text = wordTest.content
        meaningTextView.text = wordTest.meaning

        // Rewinds and pauses the clip and stops any self-playback so nothing else sounds during
        // the take. A fresh file is created for each take, and its path goes only to the service;
        // localAudioFile changes only when CompleteRecord arrives.
        recordButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                vimeoPlayer.seekTo(0f)
                vimeoPlayer.pause()
                killMediaPlayer()
                setControlBarState(State.recording)
                val newFile = appComponent().fileManager().createRecordFile()
                // In a safe call the arguments are evaluated only when activity is non-null, so
                // activity!! here cannot fail on a null activity.
                activity?.startService(RecordAudioService.createStartIntent(activity!!, recordTimer, newFile.absolutePath))
            }
        })

        // Only stops the service and leaves the control bar in recording; the bar changes only
        // when a CompleteRecord event is handled.
        stopButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                stopRecordService()
            }
        })

        playButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                playAudio(localAudioFile)
            }
        })

        // Page 1 only verifies the take, while page 2 also marks the word as learned. Both pass
        // the same empty text field. localAudioFile!! relies on the check button being visible
        // only once a file exists.
        checkButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (page) {
                    1 -> {
                        postWordVerification(wordTest, "", localAudioFile!!)
                    }
                    2 -> {
                        postWordVerificationAndLearnedWords(wordTest, "", localAudioFile!!)
                    }
                }
            }
        })

        // The tips icon is offered only when the word has grammar text to show.
        if (wordTest.grammar != null) {
            tipsImageView.visibility = View.VISIBLE
            tipsImageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    vimeoPlayer.pause()
                    val dialog = BottomSheetDialog(activity!!)
                    // Because the sheet cannot be cancelled, back and outside taps do nothing and
                    // only the close icon dismisses it.
                    dialog.setCancelable(false)
                    val view = layoutInflater.inflate(R.layout.fragment_word_imitation_bottom_sheet, null)
                    val grammarTextView = view.findViewById<TextView>(R.id.grammarTextView)
                    val closeImageView = view.findViewById<ImageView>(R.id.closeImageView)
                    grammarTextView.text = wordTest.grammar
                    closeImageView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dialog.dismiss()
                        }
                    })
                    dialog.setContentView(view)
                    dialog.show()
                }
            })
        } else {
            tipsImageView.visibility = View.GONE
        }

        // Starts with all three greyed-out buttons until the video begins playing.
        setControlBarState(State.initial)
        // Registered last and unregistered in onDestroyView, so events are handled only while the
        // view and its synthetic widgets exist.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Pairs the two zipped responses so zip has a single value to emit; the subscriber does not
     * read its fields.
     */
    private data class TemporaryContainer(val wordVerification: WordVerification, val wordBase: WordBase)

    private fun initVimeoPlayer() {
        // Lets the player follow the fragment's lifecycle
        lifecycle.addObserver(vimeoPlayer)
        /**
         * A failed init opens the retry dialog, and a ready player is announced with
         * WordImitationVideoReady.
         */
        vimeoPlayer.addReadyListener(object : VimeoPlayerReadyListener {
            override fun onInitFailed() {
                showVideoErrorDialog()
            }

            override fun onReady(title: String?, duration: Float, textTrackArray: Array<out TextTrack>) {
                EventBus.getDefault().post(WordImitationVideoReady())
            }
        })

        vimeoPlayer.addStateListener(object : VimeoPlayerStateListener {
            override fun onEnded(duration: Float) {}
            override fun onPaused(seconds: Float) {}
            // Every onPlaying callback switches to readyToRecord whatever the current state is.
            // With a file already recorded, this also shows play and check.
            override fun onPlaying(duration: Float) {
                setControlBarState(State.readyToRecord)
            }
        })
    }

    /**
     * Any failure is caught and routed to the same error dialog. That includes a null id (!!), a
     * non-numeric id such as "abc" (NumberFormatException) or an unsupported page.
     */
    fun loadVimeoPlayer() {
        try {
            when (page) {
                1 -> {
                    val embeddedVideoId_1 = Integer.parseInt(wordTest.embeddedVideoId_1!!)
                    vimeoPlayer.initialize(true, embeddedVideoId_1, wordTest.embeddedVideoHashKey_1, Constant.vimeoBaseUrl)
                }
                2 -> {
                    val embeddedVideoId_2 = Integer.parseInt(wordTest.embeddedVideoId_2!!)
                    vimeoPlayer.initialize(true, embeddedVideoId_2, wordTest.embeddedVideoHashKey_2, Constant.vimeoBaseUrl)
                }
                else -> throw Exception(getString(R.string.error))
            }
        } catch (e: Exception) {
            logE(e)
            showVideoErrorDialog()
        }
    }

    /**
     * The dialog reference is a var captured by the listeners before it is assigned. It is filled
     * in inside let, which runs only when context is available, so with no context nothing is
     * shown.
     */
    private fun showVideoErrorDialog() {
        var dialog: DialogJellaAlert? = null
        val listActions = java.util.ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>()
        listActions.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.error_video_notfound_dialog_action_1), object : JellaAlertRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int) {
                dialog?.cancel()
            }
        }))

        // Retry runs the whole load again; if that fails too, a new dialog opens.
        listActions.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.error_video_notfound_dialog_action_2), object : JellaAlertRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int) {
                loadVimeoPlayer()
                dialog?.cancel()
            }
        }))

        listActions.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.error_video_notfound_dialog_action_3), object : JellaAlertRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int) {
                dialog?.cancel()
                // Hands the failure and the page to whoever handles WordImitationVideoError.
                EventBus.getDefault().post(WordImitationVideoError(page))
            }
        }))

        context?.let {
            dialog = DialogJellaAlert(it, getString(R.string.error_video_notfound_dialog_title),
                    getString(R.string.error_video_notfound_dialog_message), listActions)
            dialog?.setCancelable(false)
            dialog?.show()
        }
    }

    /**
     * Sends the word id, text and audio as multipart parts. Progress is shown and touch blocked on
     * subscribe, and doOnTerminate undoes both on either success or error. Success posts
     * NextWordImitation, and errors are logged and toasted.
     */
    private fun postWordVerification(wordTest: WordTest, originalText: String, audioFile: File) {
        val wordTestId: RequestBody = Tools.generateMultipartField(wordTest.id)
        val text: RequestBody = Tools.generateMultipartField(originalText)
        val audio = Tools.generateMultipartFile("audio", audioFile)
        var disposable: Disposable? = null

        disposable = appComponent().apiService().postWordVerification(wordTestId, text, audio)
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
                .subscribe({
                    EventBus.getDefault().post(NextWordImitation())
                }, {
                    logE(it)
                    toastShort(it)
                }, {
                    // On completion the subscription disposes itself; it is also held in
                    // disposables.
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }

    /**
     * zip emits once both calls have emitted, so CompleteWordImitationSection is posted only when
     * the verification and the learned-word calls both succeed. An error from either goes to the
     * error handler and ends the stream.
     */
    private fun postWordVerificationAndLearnedWords(wordTest: WordTest, originalText: String, audioFile: File) {
        val wordTestId: RequestBody = Tools.generateMultipartField(wordTest.id)
        val text: RequestBody = Tools.generateMultipartField(originalText)
        val audio = Tools.generateMultipartFile("audio", audioFile)
        var disposable: Disposable? = null

        disposable = Observable.zip(appComponent().apiService().postWordVerification(wordTestId, text, audio),
                appComponent().apiService().postLearnedWords(wordTest.wordId),
                BiFunction { wordVerification: WordVerification, wordBase: WordBase -> TemporaryContainer(wordVerification, wordBase) })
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
                .subscribe({
                    EventBus.getDefault().post(CompleteWordImitationSection())
                }, {
                    logE(it)
                    toastShort(it)
                }, {
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }

    /**
     * Each branch sets a fixed pattern of visibilities. The recording branch leaves
     * recordDisableButton unchanged: coming from readyToRecord it is GONE, so no record control
     * shows while the stop button is visible.
     */
    private fun setControlBarState(state: State) {
        this.state = state

        when (state) {
            State.initial -> {
                playDisableButton.visibility = View.VISIBLE
                checkDisableButton.visibility = View.VISIBLE
                recordDisableButton.visibility = View.VISIBLE

                recordButton.visibility = View.GONE
                playButton.visibility = View.GONE
                stopButton.visibility = View.GONE
                checkButton.visibility = View.GONE
            }
            State.readyToRecord -> {
                // With no take yet, only record is active, and play and check stay greyed out.
                if (localAudioFile == null) {
                    playDisableButton.visibility = View.VISIBLE
                    checkDisableButton.visibility = View.VISIBLE
                    recordButton.visibility = View.VISIBLE

                    recordDisableButton.visibility = View.GONE
                    playButton.visibility = View.GONE
                    stopButton.visibility = View.GONE
                    checkButton.visibility = View.GONE
                } else {
                    recordDisableButton.visibility = View.GONE
                    playDisableButton.visibility = View.GONE
                    checkDisableButton.visibility = View.GONE
                    recordButton.visibility = View.VISIBLE
                    playButton.visibility = View.VISIBLE

                    stopButton.visibility = View.GONE
                    checkButton.visibility = View.VISIBLE
                }
            }
            State.recording -> {
                playDisableButton.visibility = View.VISIBLE
                checkDisableButton.visibility = View.VISIBLE
                recordButton.visibility = View.GONE
                playButton.visibility = View.GONE
                checkButton.visibility = View.GONE
                stopButton.visibility = View.VISIBLE
            }
            State.playSelfAudio -> {
                recordDisableButton.visibility = View.VISIBLE
                playDisableButton.visibility = View.VISIBLE
                checkDisableButton.visibility = View.VISIBLE
                recordButton.visibility = View.GONE
                playButton.visibility = View.GONE
                stopButton.visibility = View.GONE
                checkButton.visibility = View.GONE
            }
        }
    }

    /**
     * Touch is blocked for the whole playback and given back on completion. A null file does
     * nothing. killMediaPlayer first stops and releases any earlier player so two never play at
     * once.
     */
    private fun playAudio(audioFile: File?) {
        if (audioFile != null) {
            enableTouch(false)
            killMediaPlayer()
            mediaPlayer = MediaPlayer.create(context!!, Uri.parse(audioFile.absolutePath))
            // A file that cannot be played gives no player, and so no completion to give touch back.
            if (mediaPlayer == null) enableTouch(true)
            mediaPlayer?.setVolume(maxVolume, maxVolume)
            mediaPlayer?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(player: MediaPlayer?) {
                    // Back to readyToRecord; localAudioFile is set by now, so record, play and
                    // check are offered.
                    setControlBarState(State.readyToRecord)
                    enableTouch(true)
                }
            })
            mediaPlayer?.start()
        }
    }

    /**
     * stop and release can throw on a player in the wrong state, so errors are logged and not
     * thrown.
     */
    private fun killMediaPlayer() {
        try {
            mediaPlayer?.stop()
            mediaPlayer?.release()
        } catch (e: Exception) {
            logE(e)
        }
    }

    /**
     * Leaving the screen stops playback and also stops any recording in progress.
     */
    override fun onStop() {
        try {
            mediaPlayer?.stop()
        } catch (e: Exception) {
            logE(e)
        }

        stopRecordService()

        super.onStop()
    }

    /**
     * Resumes the existing player if there is one, and any error from start is only logged.
     */
    override fun onResume() {
        try {
            mediaPlayer?.start()
        } catch (e: Exception) {
            logE(e)
        }
        super.onResume()
    }

    override fun onDestroy() {
        killMediaPlayer()
        super.onDestroy()
    }

    private fun stopRecordService() {
        activity?.stopService(RecordAudioService.createStopIntent(activity!!))
    }

    /**
     * Restores the inline player from the fullscreen result: it seeks to the returned position,
     * defaulting to 0, then plays or pauses to match. data!! assumes that a RESULT_OK reply always
     * carries data. Other player states leave the video where it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == requestFullscreen) {
            val playerViewAt = data!!.getFloatExtra(JellaVimeoPlayerActivity.RESULT_STATE_VIDEO_PLAY_AT, 0f)
            vimeoPlayer.seekTo(playerViewAt)

            val state = PlayerState.valueOf(data.getStringExtra(JellaVimeoPlayerActivity.RESULT_STATE_PLAYER_STATE))
            when (state) {
                PlayerState.PLAYING -> {
                    vimeoPlayer.play()
                }
                PlayerState.PAUSED -> {
                    vimeoPlayer.pause()
                }
            }
        }
    }

    /**
     * Stores the finished take, plays it back at once and then greys out all controls. Playback
     * completion returns the bar to readyToRecord.
     */
    @Subscribe
    fun onEvent(event: CompleteRecord) {
        localAudioFile = File(event.filePath)
        playAudio(localAudioFile)
        setControlBarState(State.playSelfAudio)
    }

    /**
     * Opens the landscape player with the current vimeoPlayer, and the result comes back through
     * onActivityResult with requestFullscreen.
     */
    @Subscribe
    fun onEvent(event: WordImitationFullscreen) {
        startActivityForResult(
                JellaVimeoPlayerActivity.createIntent(
                        activity!!,
                        JellaVimeoPlayerActivity.REQUEST_ORIENTATION_LANDSCAPE,
                        vimeoPlayer),
                requestFullscreen)
    }

}
