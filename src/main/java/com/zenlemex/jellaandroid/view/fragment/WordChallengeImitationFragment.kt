/*
 * Runs one page of a word imitation challenge: page 1 uses the slow video and page 2 the normal
 * one, both taken from the ChallengeTest passed in through newInstance. The user watches the Vimeo
 * clip and records through the system speech recognizer. The recognized text and the captured
 * audio are then posted for verification, which leads to a result card, local playback and an
 * appeal path. Action buttons move through three stages by swapping disabled/enabled view pairs:
 * none, then record once the video plays, then record, play and check after a verification.
 * Navigation goes to the host as EventBus events, and a back-press event is received while the
 * view exists.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.support.design.widget.BottomSheetDialog
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.AppealWordChallengeImitationInput
import com.zenlemex.jellaandroid.model.backend.ChallengeTest
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.zenlemex.jellaandroid.model.backend.User
import com.zenlemex.jellaandroid.model.backend.Word
import com.zenlemex.jellaandroid.model.event.BackToWordChallengeCard
import com.zenlemex.jellaandroid.model.event.SetWordChallengeImitationPage
import com.zenlemex.jellaandroid.model.event.WordChallengeNextWord
import com.zenlemex.jellaandroid.model.event.WordChallengePageBackPressed
import com.zenlemex.jellaandroid.utils.Constant
import com.zenlemex.jellaandroid.utils.Tools
import com.zenlemex.jellaandroid.view.activity.AppealWordChallengeImitationActivity
import com.zenlemex.jellaandroid.view.activity.JellaVimeoPlayerActivity
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerStateListener
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_word_challenge_imitation.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@SuppressLint("CheckResult")
class WordChallengeImitationFragment : BaseFragment() {

    /**
     * Set from the arguments in onCreateView, so it must not be read before the view is created.
     */
    private lateinit var challengeTest: ChallengeTest
    /**
     * Expected to be 1 (slow) or 2 (normal). Any other value makes loadVimeoPlayer show the error
     * dialog, gives the question text no prefix, and makes finishImitation post nothing.
     */
    private var page = 0
    private val maxVolume = 1F
    /**
     * Local copy of the recognizer's audio, written in onActivityResult. It stays null until a
     * recognition succeeds, and playAudio then fails into an error toast.
     */
    private var audioFile: File? = null

    /**
     * Request codes let onActivityResult tell a recognizer result from a fullscreen player result.
     */
    private val REQUEST_STT = 1000
    private var REQUEST_FULLSCREEN = 1234
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Audio location returned by the verification call. goToAppeal refuses to start while it is
     * null, so an appeal needs at least one completed verification.
     */
    private var audioPath: String? = null
    /**
     * Milliseconds skipped at the start of the recording, because MediaPlayer.seekTo takes
     * milliseconds; playback begins 150 ms in.
     */
    private val AUDIO_SKIP_TIME = 150

    companion object {
        private const val EXTRA_CHALLENGE_TEST = "EXTRA_CHALLENGE_TEST"
        private const val EXTRA_PAGE = "EXTRA_PAGE"

        /**
         * Stores the test and page in the arguments bundle, which onCreateView reads back. Create
         * the fragment only through here, or the non-null assertions there throw.
         */
        fun newInstance(challengeTest: ChallengeTest, page: Int): WordChallengeImitationFragment {
            val fragment = WordChallengeImitationFragment()

            val args = Bundle()
            args.putParcelable(EXTRA_CHALLENGE_TEST, challengeTest)
            args.putInt(EXTRA_PAGE, page)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        challengeTest = arguments?.getParcelable(EXTRA_CHALLENGE_TEST)!!
        page = arguments?.getInt(EXTRA_PAGE)!!
        return inflater.inflate(R.layout.fragment_word_challenge_imitation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初期状態 (Preload)
        appBarCloseImageView.setOnClickListener { backToCard() }
        // Fullscreen stays hidden and disabled until the player's ready callback in
        // initVimeoPlayer turns it on.
        appBarFullscreenImageView.visibility = View.INVISIBLE
        appBarFullscreenImageView.isEnabled = false

        appBarFullscreenImageView.setOnClickListener {

            // The fullscreen activity gets the live player. On RESULT_OK it sends back position
            // and play state, which onActivityResult applies under REQUEST_FULLSCREEN.
            startActivityForResult(
                    JellaVimeoPlayerActivity.createIntent(
                            activity!!,
                            JellaVimeoPlayerActivity.REQUEST_ORIENTATION_LANDSCAPE,
                            vimeoPlayer),
                    this.REQUEST_FULLSCREEN
            )
        }

        // Vimeo Player
        this.initVimeoPlayer()
        // Listeners are added before loading so the ready and failure callbacks are in place when
        // the player starts initializing.
        this.loadVimeoPlayer()

        // Each action is a pair of views, a disabled placeholder and a real button, switched by
        // visibility. Record is revealed by the player's onPlaying callback, and play and check by
        // recognizeAnswer.
        recordDisableButton.visibility = View.VISIBLE
        recordButton.visibility = View.GONE
        playDisableButton.visibility = View.VISIBLE
        playButton.visibility = View.GONE
        checkDisableButton.visibility = View.VISIBLE
        checkButton.visibility = View.GONE
        // Shown only while the recognizer activity is open: startSTT reveals it and
        // onActivityResult hides it again for any result.
        contentLayout.visibility = View.GONE

        contentTextView.text = challengeTest.content
        questionTextView.text = getQuestionDisplayText()
        // INVISIBLE rather than GONE, so the card keeps its layout space before the first result.
        resultCardView.visibility = View.INVISIBLE
        appealImageView.visibility = View.GONE

        // Rewinds and pauses the video and stops any recording playback before handing over to the
        // recognizer.
        recordButton.setOnClickListener {
            vimeoPlayer.seekTo(0F)
            vimeoPlayer.pause()
            this.killMediaPlayer()
            this.startSTT()
        }

        playButton.setOnClickListener {
            this.killMediaPlayer()
            // Plays the local recording, not the server's audioPath.
            this.playAudio(audioFile)
        }

        checkButton.setOnClickListener {
            // Disabled first, so repeated taps on this instance post the navigation event only
            // once; nothing shown here re-enables it.
            checkButton.isEnabled = false
            this.finishImitation()
        }

        appealImageView.setOnClickListener {
            // Sends the server audio location, so an appeal fails with a toast until a
            // verification has stored one.
            this.goToAppeal(challengeTest, audioPath)
        }

        // The tips icon exists only when the test has grammar text.
        if (challengeTest.grammar != null) {
            tipsImageView.visibility = View.VISIBLE
            tipsImageView.setOnClickListener {
                vimeoPlayer.pause()
                val dialog = BottomSheetDialog(activity!!)
                // The sheet cannot be dismissed by back or outside touch; only the close icon
                // closes it. The video is paused while it is open.
                dialog.setCancelable(false)
                val view = layoutInflater.inflate(R.layout.fragment_word_imitation_bottom_sheet, null)
                val grammarTextView = view.findViewById<TextView>(R.id.grammarTextView)
                val closeImageView = view.findViewById<ImageView>(R.id.closeImageView)
                grammarTextView.text = challengeTest.grammar
                closeImageView.setOnClickListener { dialog.dismiss() }
                dialog.setContentView(view)
                dialog.show()
            }
        } else {
            tipsImageView.visibility = View.GONE
        }

        // Fetch word
        this.fetchWord(challengeTest)

        // Registration is paired with unregistration in onDestroyView. Each new view registers
        // once, and EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Also called by the retry action of the video error dialog. The page picks the embedded id
     * and hash key. Any failure lands in the catch and shows the error dialog: a null id from the
     * assertion, a non-numeric id from parseInt (for example "abc" on page 2), or a page outside 1
     * and 2.
     */
    fun loadVimeoPlayer() {
        try {
            when (page) {
                1 -> {
                    val id = Integer.parseInt(challengeTest.embeddedVideoId_1!!)
                    vimeoPlayer.initialize(true, id, challengeTest.embeddedVideoHashKey_1, Constant.vimeoBaseUrl)
                }
                2 -> {
                    val id = Integer.parseInt(challengeTest.embeddedVideoId_2!!)
                    vimeoPlayer.initialize(true, id, challengeTest.embeddedVideoHashKey_2, Constant.vimeoBaseUrl)
                }
                else -> {
                    throw Exception(getString(R.string.error))
                }
            }
        } catch (e: Exception) {
            logE(e)
            this.showVideoErrorDialog()
        }
    }

    private fun initVimeoPlayer() {
        // Registers the player as a lifecycle observer of the fragment so it receives the
        // fragment's lifecycle callbacks.
        lifecycle.addObserver(vimeoPlayer)

        vimeoPlayer.addReadyListener(object : VimeoPlayerReadyListener {
            override fun onReady(videoTitle: String?, duration: Float, textTrackArray: Array<out TextTrack>) {
                // Fullscreen becomes usable only once the player is ready.
                appBarFullscreenImageView.visibility = View.VISIBLE
                appBarFullscreenImageView.isEnabled = true
            }

            override fun onInitFailed() {
                // Initialization failure uses the same dialog as a load failure, which offers a
                // retry.
                showVideoErrorDialog()
            }
        })

        vimeoPlayer.addStateListener(object : VimeoPlayerStateListener {
            // Runs every time playback starts. It restores the record prompt, enables record and
            // returns play and check to their disabled state. Replaying the video after a result
            // therefore requires a new recording before checking.
            override fun onPlaying(duration: Float) {
                resultStateTextView.text = getString(R.string.word_imitation_result_state_record)
                recordDisableButton.visibility = View.GONE
                recordButton.visibility = View.VISIBLE
                playDisableButton.visibility = View.VISIBLE
                playButton.visibility = View.GONE
                checkDisableButton.visibility = View.VISIBLE
                checkButton.visibility = View.GONE
            }

            override fun onPaused(seconds: Float) {

            }

            override fun onEnded(duration: Float) {

            }
        })
    }

    /**
     * Page 1 asks the host to show page 2, and page 2 asks for the next word. Any other page posts
     * nothing. The error dialog's third action also calls this to move on without a recording.
     */
    private fun finishImitation() {
        when (page) {
            1 -> {
                EventBus.getDefault().post(SetWordChallengeImitationPage(page + 1))
            }
            2 -> {
                EventBus.getDefault().post(WordChallengeNextWord())
            }
        }
    }

    /**
     * Builds, for example on page 1: the slow label, a blank line, the content, a blank line, then
     * the meaning. Page 2 uses the normal label instead.
     */
    private fun getQuestionDisplayText(): String {
        var result = ""

        when (page) {
            1 -> {
                result += getString(R.string.word_imitation_slow)
            }
            2 -> {
                result += getString(R.string.word_imitation_normal)
            }
        }

        result += "\n\n"
        result += challengeTest.content
        result += "\n\n"
        result += challengeTest.meaning

        return result
    }

    /**
     * Progress is shown and touch blocked from subscription until the stream ends with success or
     * error. The work runs on the io scheduler and callbacks run on the main thread. The
     * disposable is kept in disposables and also disposed in the completion callback.
     */
    private fun fetchWord(challengeTest: ChallengeTest) {
        var disposable: Disposable? = null
        disposable = appComponent().apiService().getWord(challengeTest.challengeWord.id)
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
                .subscribe({ word ->
                    // Update action bar
                    appBarTitleTextView.text = word.name
                }, { error ->
                    logE(error)
                    toastShort(error)
                }, {
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }

    /**
     * Requests free-form recognition and asks, through the string extras, for the captured audio
     * in AMR form; that audio comes back as the result Intent's data URI.
     */
    private fun startSTT() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.imitation_stt_prompt))
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        intent.putExtra("android.speech.extra.GET_AUDIO_FORMAT", "audio/AMR")
        intent.putExtra("android.speech.extra.GET_AUDIO", true)

        // A selected language of "korean" forces ko_KR and "english" forces en_US. Any other value
        // leaves EXTRA_LANGUAGE unset, so the recognizer uses its own default.
        val preselectedLanguage = appComponent().jellaSp().common.selectedLanguage
        if (preselectedLanguage.language == "korean") {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.KOREA.toString())
        } else if (preselectedLanguage.language == "english") {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.US.toString())
        }

        // Without an activity that handles the recognizer intent, the install dialog is shown
        // instead of starting it.
        if (intent.resolveActivity(activity!!.packageManager) != null) {
            contentLayout.visibility = View.VISIBLE
            startActivityForResult(intent, REQUEST_STT)
        } else {
            this.showInstallVoiceInputAppDialog()
        }
    }

    /**
     * The positive button opens the intent from Tools.getGoogleAppIntent, and the negative button
     * only dismisses.
     */
    private fun showInstallVoiceInputAppDialog()  {
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(R.string.imitation_stt_not_support_dialog_title)
                .setMessage(R.string.imitation_stt_not_support_dialog_message)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_positive_button,
                        DialogInterface.OnClickListener { _, _ ->
                            startActivity(Tools.getGoogleAppIntent(this.context!!))
                        }
                )
                .setNegativeButton(R.string.dialog_negative_button,
                        DialogInterface.OnClickListener { _, _ ->
                        }
                )

        builder.show()
    }

    /**
     * Shown when the recognizer returns OK with no audio URI, which means no recording can be
     * verified.
     */
    private fun showUpdateVoiceInputAppDialog() {
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(R.string.imitation_stt_not_support_dialog_title)
                .setMessage(R.string.imitation_stt_update_dialog_message)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_positive_button,
                        DialogInterface.OnClickListener { _, _ ->
                            startActivity(Tools.getGoogleAppIntent(context!!))
                        }
                )
                .setNegativeButton(R.string.dialog_negative_button,
                        DialogInterface.OnClickListener { _, _ ->
                        }
                )

        builder.show()
    }

    /**
     * The three actions are: close only, retry loading the video then close, and close then move
     * on via finishImitation. The listeners capture dialog, which is assigned afterwards, before
     * any tap can happen. Without a context nothing is shown.
     */
    private fun showVideoErrorDialog() {
        var dialog: DialogJellaAlert? = null
        val actions = ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>()
        actions.add(JellaAlertRecyclerViewAdapter.AlertItem(
                getString(R.string.error_video_notfound_dialog_action_1),
                object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                    override fun onClick(view: View, position: Int) {
                        dialog?.cancel()
                    }
                }
        ))
        actions.add(JellaAlertRecyclerViewAdapter.AlertItem(
                getString(R.string.error_video_notfound_dialog_action_2),
                object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                    override fun onClick(view: View, position: Int) {
                        loadVimeoPlayer()
                        dialog?.cancel()
                    }
                }
        ))
        actions.add(JellaAlertRecyclerViewAdapter.AlertItem(
                getString(R.string.error_video_notfound_dialog_action_3),
                object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                    override fun onClick(view: View, position: Int) {
                        dialog?.cancel()
                        this@WordChallengeImitationFragment.finishImitation()
                    }
                }
        ))
        context?.let {
            dialog = DialogJellaAlert(
                    it, getString(R.string.error_video_notfound_dialog_title),
                    getString(R.string.error_video_notfound_dialog_message),
                    actions
            )

            // Not cancelable, so the user must pick one of the three actions.
            dialog?.setCancelable(false)
            dialog?.show()
        }
    }

    /**
     * Sends the test id, language, recognized text and the recording as multipart parts, with the
     * file part named "audio". On success the server audio location is kept for appeals, the local
     * recording is played and the result is shown. Errors only log and toast.
     */
    private fun postWordVerification(challengeTest: ChallengeTest, language: LanguageModel, answer: String, audioFile: File) {
        val idBody = Tools.generateMultipartField(challengeTest.id)
        val languageBody = Tools.generateMultipartField(language.language)
        val answerBody = Tools.generateMultipartField(answer)
        val audioBody = Tools.generateMultipartFile("audio", audioFile)

        var disposable: Disposable? = null
        disposable = appComponent().apiService()
                .postWordVerificationDailyChallenge(idBody, languageBody, answerBody, audioBody)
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
                .subscribe({ verification ->
                    // Play audio and recognize correct/incorrect
                    audioPath = verification.audio
                    // Plays the local file passed in, the same one just uploaded.
                    this.playAudio(audioFile)
                    this.recognizeAnswer(verification.correct, answer)
                }, { error ->
                    logE(error)
                    toastShort(error)
                }, {
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }

    /**
     * Any exception, including a null file from the assertion, ends in an error toast.
     * MediaPlayer.create can return null, and the later safe calls then do nothing.
     */
    private fun playAudio(audioFile: File?) {
        try {
            this.mediaPlayer = MediaPlayer.create(this.context!!, Uri.parse(audioFile!!.absolutePath))
            this.mediaPlayer?.setVolume(maxVolume , maxVolume)
            // API 26+ uses the SEEK_CLOSEST overload to land exactly at the offset; older versions
            // use the int overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.mediaPlayer?.seekTo(AUDIO_SKIP_TIME.toLong(), MediaPlayer.SEEK_CLOSEST)
            } else {
                this.mediaPlayer?.seekTo(AUDIO_SKIP_TIME)
            }
            // Start waits for the prepared callback, and completion releases the player.
            this.mediaPlayer?.setOnPreparedListener { mp ->
                mp.start()
            }
            this.mediaPlayer?.setOnCompletionListener { mp ->
                this.killMediaPlayer()
            }
        } catch (e: Exception) {
            val message = getString(R.string.error)
            toastShort(message)
        }
    }

    /**
     * Capitalizes only the first character, so "hello world" becomes "Hello world". The answer
     * needs at least one character for substring(0, 1).
     */
    private fun recognizeAnswer(correct: Boolean, answer: String) {
        val capitalizedAnswer = answer.substring(0,1).toUpperCase() + answer.substring(1)
        resultCardView.visibility = View.VISIBLE
        resultStateTextView.typeface = Typeface.DEFAULT_BOLD
        resultStateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_large))

        // A correct result shows the canonical content and hides appeal. A mistake shows what the
        // recognizer heard and offers appeal. goToAppeal later reads this text from
        // resultTextView.
        if (correct) {
            resultStateTextView.text = getString(R.string.word_imitation_result_state_correct)
            resultTextView.text = challengeTest.content
            appealImageView.visibility = View.GONE
        } else {
            resultStateTextView.text = getString(R.string.word_imitation_result_state_mistake)
            resultTextView.text = capitalizedAnswer
            appealImageView.visibility = View.VISIBLE
        }

        // Posted so the scroll runs after the newly visible card has been laid out, bringing it
        // into view.
        scrollView.post {
            scrollView.fullScroll(NestedScrollView.FOCUS_DOWN)
        }

        // After a result all three actions are active: record again, replay, or check to move on.
        recordDisableButton.visibility = View.GONE
        recordButton.visibility = View.VISIBLE
        playDisableButton.visibility = View.GONE
        playButton.visibility = View.VISIBLE
        checkDisableButton.visibility = View.GONE
        checkButton.visibility = View.VISIBLE
    }

    /**
     * mediaPlayer is released but not cleared. A later call, such as completion followed by
     * onStop, reaches the released instance, and the catch logs the resulting exception.
     */
    private fun killMediaPlayer() {
        try {
            this.mediaPlayer?.stop()
            this.mediaPlayer?.release()
        } catch (e: Exception) {
            logE(e)
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops recording playback whenever the fragment stops being visible.
        this.killMediaPlayer()
    }

    /**
     * Recognizer results are handled whatever the result code, and the content layout is hidden
     * even on cancel. Fullscreen results are handled only on RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_STT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.data == null) {
                    this.showUpdateVoiceInputAppDialog()
                } else {
                    val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    // The first entry is the recognizer's top-ranked match.
                    val bestResult = result[0]

                    val inputStream = activity!!.contentResolver.openInputStream(data.data)
                    // The audio is copied from the recognizer's URI into a new file from the file
                    // manager. If the copy fails, the hosting activity is finished and
                    // verification is skipped.
                    audioFile = appComponent().fileManager().createSttFile()

                    try {
                        appComponent().fileManager().writeStreamToFile(inputStream, audioFile!!)
                    } catch (e: Exception) {
                        toastShort(R.string.error)
                        activity?.finish()
                        return
                    }

                    // Verification
                    val preselectedLanguage = appComponent().jellaSp().common.selectedLanguage
                    // Verification starts only after the copy succeeded, so audioFile is set here.
                    this.postWordVerification(challengeTest, preselectedLanguage, bestResult, audioFile!!)
                }
            }
            contentLayout.visibility = View.GONE
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FULLSCREEN) {
            // Seeks to the second reported by the fullscreen player, then resumes or pauses to
            // match its state. Other states leave the player at that position.
            val currentSecond = data!!.getFloatExtra(JellaVimeoPlayerActivity.RESULT_STATE_VIDEO_PLAY_AT, 0F)
            vimeoPlayer.seekTo(currentSecond)
            val playerState = data.getStringExtra(JellaVimeoPlayerActivity.RESULT_STATE_PLAYER_STATE)
            when (PlayerState.valueOf(playerState)) {
                PlayerState.PLAYING -> {
                    vimeoPlayer.play()
                }
                PlayerState.PAUSED -> {
                    vimeoPlayer.pause()
                }
                else -> {}
            }
        }
    }

    private fun backToCard() {
        // Handled by the host; also used for the back-press event below.
        EventBus.getDefault().post(BackToWordChallengeCard())
    }

    /**
     * Uses EventBus's default mode, so delivery happens on the thread that posted the event.
     */
    @Subscribe
    fun onEvent(event: WordChallengePageBackPressed) {
        this.backToCard()
    }

    /**
     * Returns early with an error toast until a verification has produced audioPath.
     */
    private fun goToAppeal(challengeTest: ChallengeTest, audioPath: String?) {
        if (audioPath == null) {
            this.toastShort(R.string.error)
            return
        }

        // Filled inside the map steps on the io thread. Both maps finish before onNext runs on the
        // main thread, so currentUser and word are initialized when read there.
        lateinit var currentUser: User
        lateinit var word: Word
        lateinit var course: Course

        var disposable: Disposable? = null
        // Chains user, then word, then that word's course, using blocking calls inside the maps. A
        // failure in any request ends in the error handler.
        disposable = appComponent().apiService().getCurrentUser()
                .map { user ->
                    currentUser = user
                    appComponent().apiService().getWord(challengeTest.challengeWord.id).blockingSingle()
                }
                .map { data ->
                    word = data
                    appComponent().apiService().getCourse(word.courseId!!).blockingSingle()
                }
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
                .subscribe({ data ->
                    course = data

                    val subject = getString(R.string.word_challenge_imitation_appeal_subject)
                    // Page 1 is labeled slow; any other page is labeled normal.
                    val step = if (page == 1) getString(R.string.imitation_appeal_slow) else getString(R.string.imitation_appeal_normal)
                    val input = AppealWordChallengeImitationInput(
                            subject,
                            currentUser,
                            course,
                            word,
                            step,
                            challengeTest.content,
                            challengeTest.meaning,
                            resultTextView.text.toString(),
                            audioPath)
                    startActivity(
                            AppealWordChallengeImitationActivity.createIntent(
                                    activity!!,
                                    input
                            )
                    )
                }, { error ->
                    logE(error)
                    toastShort(error)
                }, {
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }
}
