/*
 * Lets the learner speak a word-challenge answer through the platform speech recognizer, uploads
 * the recognized text and captured audio for verification, and shows whether the answer was judged
 * correct. A record tap runs startSTT, which launches a recognizer intent that asks for audio.
 * onActivityResult copies that audio into a file and calls postWordVerificationDailyChallenge; on
 * success it keeps the server audio path, replays the recording and lets recognizeAnswer switch
 * the result views and buttons. Every playback path shares the single mediaPlayer field and kills
 * it before starting a new clip. EventBus registration spans onViewCreated to onDestroyView: back
 * presses arrive as events, and the check button posts the next-word event.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.annotation.SuppressLint
import android.app.Activity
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
import android.support.v7.widget.CardView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.AppealWordChallengeLearnedInput
import com.zenlemex.jellaandroid.model.backend.ChallengeTest
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.zenlemex.jellaandroid.model.backend.User
import com.zenlemex.jellaandroid.model.backend.Word
import com.zenlemex.jellaandroid.model.event.WordChallengeNextWord
import com.zenlemex.jellaandroid.model.event.WordChallengePageBackPressed
import com.zenlemex.jellaandroid.utils.Tools
import com.zenlemex.jellaandroid.view.activity.AppealWordChallengeLearnedActivity
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Covers the Rx subscribe calls whose returned Disposable is not assigned directly; each one is
 * handed to disposables through also instead.
 */
@SuppressLint("CheckResult")
class WordChallengeLearnedFragment : BaseFragment() {

    companion object {

        /**
         * Bundle key that newInstance writes the ChallengeTest under and onCreateView reads it
         * back from.
         */
        private const val EXTRA_CHALLENGE_TEST = "EXTRA_CHALLENGE_TEST"

        /**
         * The fragment must be built through this factory, because onCreateView force-unwraps the
         * argument and throws if the bundle or the parcelable is missing.
         */
        fun newInstance(challengeTest: ChallengeTest): WordChallengeLearnedFragment {
            return WordChallengeLearnedFragment().apply {
                arguments = Bundle().apply { putParcelable(EXTRA_CHALLENGE_TEST, challengeTest) }
            }
        }
    }

    /**
     * Assigned in onCreateView, which runs before onViewCreated, so every view setup and click
     * handler can read it; earlier access would throw UninitializedPropertyAccessException.
     */
    private lateinit var challengeTest: ChallengeTest

    /**
     * Local copy of the recognizer's recording; it stays null until a recognizer result has been
     * copied successfully, and the play button becomes visible only after that.
     */
    private var audioFile: File? = null
    /**
     * Server-side audio location returned by verification; goToAppeal refuses to continue while it
     * is null, so an appeal needs a successful verification first.
     */
    private var audioPath: String? = null

    /**
     * One player shared by recording playback and reference-clip playback; every click handler
     * calls killMediaPlayer before a new clip replaces it.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Passed as both the left and the right channel volume, so clips play at full level.
     */
    val maxVolume = 1.0f

    /**
     * Milliseconds that playAudio seeks past at the start of the user's own recording; the
     * reference clips start from zero.
     */
    private val AUDIO_SKIP_TIME = 150  // Skip 0.15 second of the audio

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Force unwrap: a fragment created without newInstance crashes here with a
        // NullPointerException.
        challengeTest = arguments?.getParcelable<ChallengeTest>(EXTRA_CHALLENGE_TEST)!!

        return inflater.inflate(R.layout.fragment_word_challenge_learned, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.appBarTitleTextView).text = getString(R.string.word_challenge_learned_title)
        requireView().findViewById<ImageView>(R.id.appBarCloseImageView).setOnClickListener {
            showExitDialog()
        }

        // Force the record button to be visible and play button invisible
        requireView().findViewById<FrameLayout>(R.id.recordDisableButton).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.recordButton).visibility = View.VISIBLE
        // Play and check start disabled because no recording exists yet; recognizeAnswer swaps
        // each disabled button for its live twin.
        requireView().findViewById<FrameLayout>(R.id.playDisableButton).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.playButton).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.checkDisableButton).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.checkButton).visibility = View.GONE

        // The appeal icon stays hidden until an incorrect result. The meaning layout is visible
        // only while the recognizer is open: startSTT shows it and onActivityResult hides it.
        requireView().findViewById<ImageView>(R.id.appealImageView).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.meaningLayout).visibility = View.GONE
        // The meaning fills both the meaning view and the first translation view, while the second
        // translation view gets the content field.
        requireView().findViewById<TextView>(R.id.meaningTextView).text = challengeTest.meaning
        requireView().findViewById<TextView>(R.id.translationTextView1).text = challengeTest.meaning
        requireView().findViewById<TextView>(R.id.translationTextView2).text = challengeTest.content

        // Recognize speech when the record button is clicked
        requireView().findViewById<FrameLayout>(R.id.recordButton).setOnClickListener {
            // Stops any clip that is still playing so playback does not overlap the recognizer
            // session.
            killMediaPlayer()
            startSTT()
        }

        // Play the recording when the play button is clicked
        requireView().findViewById<FrameLayout>(R.id.playButton).setOnClickListener {
            killMediaPlayer()
            playAudio(audioFile)
        }

        requireView().findViewById<FrameLayout>(R.id.checkButton).setOnClickListener {
            // Disabled on the first tap so repeated taps post the next-word event only once;
            // nothing in this fragment enables it again.
            requireView().findViewById<FrameLayout>(R.id.checkButton).isEnabled = false
            EventBus.getDefault().post(WordChallengeNextWord())
        }

        requireView().findViewById<ImageView>(R.id.appealImageView).setOnClickListener {
          // audioPath is read when the icon is tapped, so it reflects the latest verification
          // result.
          goToAppeal(challengeTest, audioPath)
        }

        // Show tips if available
        if (challengeTest.grammar != null) {
            requireView().findViewById<ImageView>(R.id.tipsImageView).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.tipsImageView).setOnClickListener {
                // A new bottom sheet is inflated on every tap; because it is not cancelable, only
                // the close icon dismisses it.
                val bottomSheetDialog = BottomSheetDialog(activity!!)
                bottomSheetDialog.setCancelable(false)
                val bottomSheetView = layoutInflater.inflate(R.layout.fragment_word_challenge_learned_bottom_sheet, null)
                val grammarTextView = bottomSheetView.findViewById<TextView>(R.id.grammarTextView)
                val supplementaryLinearLayout = bottomSheetView.findViewById<LinearLayout>(R.id.supplementaryLinearLayout)
                val supplementaryTextView = bottomSheetView.findViewById<TextView>(R.id.supplementaryTextView)
                val closeImageView = bottomSheetView.findViewById<ImageView>(R.id.closeImageView)

                grammarTextView.text = challengeTest.grammar

                // The supplementary section is shown only when that field is non-null; otherwise
                // it is collapsed with GONE.
                if (challengeTest.supplementary != null) {
                    supplementaryLinearLayout.visibility = View.VISIBLE
                    supplementaryTextView.text = challengeTest.supplementary
                } else {
                    supplementaryLinearLayout.visibility = View.GONE
                }

                closeImageView.setOnClickListener {
                    bottomSheetDialog.dismiss()
                }

                bottomSheetDialog.setContentView(bottomSheetView)
                bottomSheetDialog.show()
            }
        } else {
            requireView().findViewById<ImageView>(R.id.tipsImageView).visibility = View.GONE
        }

        // The play-answer icon appears only when both the fast and the slow clip exist, since
        // playChallengeTestAudio plays one after the other.
        if (challengeTest.audioFast != null) {
            if (challengeTest.audioSlow != null) {
                requireView().findViewById<ImageView>(R.id.playAnswerImageView).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.playAnswerImageView).setOnClickListener {
                    killMediaPlayer()
                    playChallengeTestAudio()
                }
            } else {
                requireView().findViewById<ImageView>(R.id.playAnswerImageView).visibility = View.GONE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.playAnswerImageView).visibility = View.GONE
        }


        // Paired with the unregister in onDestroyView, so the fragment receives events only while
        // its view exists.
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onEvent(event: WordChallengePageBackPressed) {
        showExitDialog()
    }

    override fun onDestroyView() {
        // Unregisters before super so no event reaches the fragment while its view is being torn
        // down.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Used when no installed activity can handle the recognizer intent; the positive button starts
     * the intent built by Tools.getGoogleAppIntent.
     */
    private fun showInstallVoiceInputAppDialog() {
        AlertDialog.Builder(context!!)
                .setTitle(R.string.imitation_stt_not_support_dialog_title)
                .setMessage(R.string.imitation_stt_not_support_dialog_message)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_positive_button) { _, _ ->
                    startActivity(Tools.getGoogleAppIntent(context!!))
                }
                .setNegativeButton(R.string.dialog_negative_button) { _, _ -> }
                .show()
    }

    /**
     * Stops and then releases the current player. Any exception from either call is logged and
     * swallowed, so callers can use this before every new playback without checking the player's
     * state.
     */
    internal fun killMediaPlayer() {
        try {
            mediaPlayer?.stop()
            mediaPlayer?.release()
        } catch (e: Exception) {
            logE(e)
        }
    }

    /**
     * Releases audio whenever the fragment stops being visible, so playback does not continue in
     * the background.
     */
    override fun onStop() {
        super.onStop()
        killMediaPlayer()
    }

    /**
     * Request code that onActivityResult matches to route the recognizer result.
     */
    private val REQUEST_STT: Int = 1000

    private fun startSTT() {
        // The two GET_AUDIO string extras are not RecognizerIntent constants; they ask the
        // recognizer to return its recording as an AMR data Uri, which onActivityResult depends
        // on.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.imitation_stt_prompt))
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra("android.speech.extra.GET_AUDIO_FORMAT", "audio/AMR")
            putExtra("android.speech.extra.GET_AUDIO", true)
            val selectedLanguage = appComponent().jellaSp().common.selectedLanguage
            // Only "korean" and "english" map to a locale; any other language leaves
            // EXTRA_LANGUAGE unset, so the recognizer uses its own default.
            if (selectedLanguage.language == "korean") {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.KOREA.toString())
            } else if (selectedLanguage.language == "english") {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.US.toString())
            }
        }

        // Show 'Not Supported' dialog if no speech recognizer can handle the intent
        if (intent.resolveActivity(activity!!.packageManager) == null) {
            showInstallVoiceInputAppDialog()
            return
        }
        // Shows the meaning while the recognizer is open; onActivityResult hides it again whatever
        // the outcome.
        requireView().findViewById<LinearLayout>(R.id.meaningLayout).visibility = View.VISIBLE
        startActivityForResult(intent, REQUEST_STT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_STT -> {
                // When the user cancels or no data arrives, nothing is uploaded and only the
                // meaning layout is hidden.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.data != null) {
                        // Takes the first entry of the recognizer's result list as the spoken
                        // text.
                        val originalText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)[0]
                        // Opens the returned audio Uri and copies it into a fresh file from
                        // fileManager; the file is replaced on each attempt.
                        val source = activity!!.contentResolver.openInputStream(data.data)
                        audioFile = appComponent().fileManager().createSttFile()
                        try {
                            appComponent().fileManager().writeStreamToFile(source!!, audioFile!!)
                        } catch (e: Exception) {
                            toastShort(R.string.error)
                            activity?.finish()
                            return
                        }
                        postWordVerificationDailyChallenge(
                                challengeTest,
                                appComponent().jellaSp().common.selectedLanguage,
                                originalText,
                                audioFile!!)
                    } else {
                        // Text came back without an audio Uri, meaning the recognizer cannot
                        // return audio, so the user is asked to update the voice input app.
                        showUpdateVoiceInputAppDialog()
                    }
                }
                // Runs for every recognizer result, successful or not, undoing the change made in
                // startSTT.
                requireView().findViewById<LinearLayout>(R.id.meaningLayout).visibility = View.GONE
            }
        }
    }

    /**
     * Sends the challenge id, the language name, the recognized text and the audio file under the
     * part name "audio" as a multipart request.
     */
    private fun postWordVerificationDailyChallenge(
            challengeTest: ChallengeTest,
            languageModel: LanguageModel,
            originalText: String,
            audioFile: File) {

        val idBody = Tools.generateMultipartField(challengeTest.id)
        val languageBody = Tools.generateMultipartField(languageModel.language)
        val textBody = Tools.generateMultipartField(originalText)
        val audioBody: MultipartBody.Part = Tools.generateMultipartFile("audio", audioFile)

        // Declared before it is assigned so the completion callback can refer to it and dispose
        // it.
        var disposable: Disposable? = null
        disposable = appComponent().apiService().postWordVerificationDailyChallenge(idBody, languageBody, textBody, audioBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The progress overlay is shown and touch is blocked while the request runs;
                    // doOnTerminate undoes both on success and on error.
                    requireView().findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    requireView().findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe({ result ->
                    audioPath = result.audio
                    playAudio(audioFile)
                    recognizeAnswer(result.correct, originalText)
                }, { error ->
                    logE(error)
                    // On error the buttons keep their current state, so the user can record again.
                    toastShort(error)
                }, {
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }

    private fun recognizeAnswer(correct: Boolean, originalText: String) {
        // Uppercases the first character using the default locale; for example "apple" becomes
        // "Apple".
        val formattedOriginalText = originalText.substring(0, 1).uppercase(Locale.getDefault()) + originalText.substring(1)

        // Display answer
        requireView().findViewById<CardView>(R.id.answerCardView).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.tipsTextView).typeface = Typeface.DEFAULT_BOLD
        requireView().findViewById<TextView>(R.id.tipsTextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_large));
        // Shows the first expected answer when the list is non-empty and otherwise falls back to
        // the user's own capitalized text.
        requireView().findViewById<TextView>(R.id.answerTextView).text =
                if (challengeTest.answers.size > 0) challengeTest.answers[0]
                else formattedOriginalText

        // Display recognized speech result
        if (correct) {
            // A correct answer copies the expected answer into the result view and hides the
            // appeal icon; the else branch shows what was heard and offers an appeal.
            requireView().findViewById<TextView>(R.id.tipsTextView).text = getString(R.string.word_challenge_learned_tips_1)
            requireView().findViewById<TextView>(R.id.recordResultTextView).text = requireView().findViewById<TextView>(R.id.answerTextView).text
            requireView().findViewById<ImageView>(R.id.appealImageView).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tipsTextView).text = getString(R.string.word_challenge_learned_tips_2)
            requireView().findViewById<TextView>(R.id.recordResultTextView).text = formattedOriginalText
            requireView().findViewById<ImageView>(R.id.appealImageView).visibility = View.VISIBLE
        }

        // post defers the scroll until after layout, so the newly visible answer card is included
        // in the scroll range.
        requireView().findViewById<NestedScrollView>(R.id.scrollView).post {
            requireView().findViewById<NestedScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN)
        }

        // Update button visibility: enable the record, play and check buttons
        requireView().findViewById<FrameLayout>(R.id.recordDisableButton).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.recordButton).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.playDisableButton).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.playButton).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.checkDisableButton).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.checkButton).visibility = View.VISIBLE
    }

    /**
     * Plays the user's recording from its absolute path, starting AUDIO_SKIP_TIME in. From API 26
     * it seeks with SEEK_CLOSEST to land on that exact time; older versions use the int overload.
     * Any failure, including a null file, ends in an error toast.
     */
    private fun playAudio(audioFile: File?) {
        try {
            mediaPlayer = MediaPlayer.create(context!!, Uri.parse(audioFile!!.absolutePath))
            mediaPlayer?.setVolume(maxVolume, maxVolume)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer?.seekTo(AUDIO_SKIP_TIME.toLong(), MediaPlayer.SEEK_CLOSEST)
            } else {
                mediaPlayer?.seekTo(AUDIO_SKIP_TIME)
            }
            mediaPlayer?.setOnPreparedListener { player -> player.start() }
            mediaPlayer?.setOnCompletionListener {
                // The player is released once playback ends, through the same path the buttons
                // use.
                killMediaPlayer()
            }
        } catch (e: Exception) {
            toastShort(getString(R.string.error))
        }
    }

    /**
     * Plays the fast reference clip and then chains the slow one from its completion listener.
     */
    private fun playChallengeTestAudio() {
        try {
            mediaPlayer = MediaPlayer.create(context!!, Uri.parse(challengeTest.audioFast))
            mediaPlayer?.setVolume(maxVolume, maxVolume)
            mediaPlayer?.setOnPreparedListener { player -> player.start() }
            mediaPlayer?.setOnCompletionListener {
                // The fast clip plays first. When it completes, it is released and the slow clip
                // is created and played.
                it.release()
                // The slow player replaces the fast one in the shared field, so killMediaPlayer
                // and the next click act on it.
                mediaPlayer = MediaPlayer.create(context!!, Uri.parse(challengeTest.audioSlow))
                mediaPlayer?.setVolume(maxVolume, maxVolume)
                mediaPlayer?.setOnPreparedListener { player -> player.start() }
                mediaPlayer?.setOnCompletionListener {
                    killMediaPlayer()
                }
            }
        } catch (e: Exception) {
            toastShort(getString(R.string.error))
        }
    }

    /**
     * Same dialog layout as the install prompt, but with the update message; it is shown when the
     * recognizer returned text without audio.
     */
    private fun showUpdateVoiceInputAppDialog() {
        AlertDialog.Builder(context!!)
                .setTitle(R.string.imitation_stt_not_support_dialog_title)
                .setMessage(R.string.imitation_stt_update_dialog_message)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_positive_button) { _, _ ->
                    startActivity(Tools.getGoogleAppIntent(context!!))
                }
                .setNegativeButton(R.string.dialog_negative_button) { _, _ -> }
                .show()
    }

    /**
     * Builds a two-item alert: the exit item finishes the host activity and the cancel item's
     * listener does nothing.
     */
    private fun showExitDialog() {
        val items = arrayListOf<JellaAlertRecyclerViewAdapter.AlertItem>().apply {
            val exitText = getString(R.string.word_challenge_exit_dialog_action_exit)
            val exitListener = object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                override fun onClick(view: View, position: Int) {
                    activity?.finish()
                }
            }
            add(JellaAlertRecyclerViewAdapter.AlertItem(exitText, exitListener))

            val cancelText = getString(R.string.word_challenge_exit_dialog_action_cancel)
            val cancelListener = object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                override fun onClick(view: View, position: Int) {
                }
            }
            add(JellaAlertRecyclerViewAdapter.AlertItem(cancelText, cancelListener))
        }
        DialogJellaAlert(
                activity!!,
                getString(R.string.word_challenge_exit_dialog_title),
                null,
                items).show()
    }

    /**
     * A null audioPath ends with an error toast and no requests. Otherwise it loads the user, the
     * word and then the course one after another, because the course id comes from the word, and
     * opens the appeal screen with all three.
     */
    private fun goToAppeal(challengeTest: ChallengeTest, audioPath: String?) {
        if (audioPath == null) {
            toastShort(R.string.error)
            return
        }
        // Filled in by the map steps and the success callback; they are read only after all three
        // requests have finished.
        var user: User? = null
        var word: Word? = null
        var course: Course? = null
        var disposable: Disposable? = null
        disposable = appComponent().apiService().getCurrentUser()
                .map {
                    user = it
                    // blockingSingle is used inside map, which runs on the io thread because of
                    // subscribeOn below, so the main thread does not wait on these calls.
                    appComponent().apiService().getWord(challengeTest.challengeWord.id).blockingSingle()
                }
                .map {
                    word = it
                    // A word without a course id throws here, and the chain goes to the error
                    // callback, which logs and toasts.
                    appComponent().apiService().getCourse(it.courseId!!).blockingSingle()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    requireView().findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    requireView().findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe({
                    course = it
                    val subject = getString(R.string.word_challenge_learned_appeal_subject)
                    val meaning = challengeTest.meaning
                    // The answer and the recognized text are read back from the views that
                    // recognizeAnswer filled in.
                    val myAnswer = requireView().findViewById<TextView>(R.id.answerTextView).text.toString()
                    val recognizedResult = requireView().findViewById<TextView>(R.id.recordResultTextView).text.toString()
                    val input = AppealWordChallengeLearnedInput(
                            subject,
                            user!!,
                            course!!,
                            word!!,
                            meaning,
                            myAnswer,
                            recognizedResult,
                            audioPath)
                    // Opens the appeal activity with an input that bundles the subject, the loaded
                    // records, the shown texts and the server audio path.
                    startActivity(AppealWordChallengeLearnedActivity.createIntent(activity!!, input))
                }, {
                    logE(it)
                    toastShort(it)
                }, {
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }
}
