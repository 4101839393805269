/*
 * Shows one FourStep item (its number, content, newline-joined answers and explanations) and lets
 * the user record their own voice, hear it back and move on to the next step. The record button
 * pauses the video over the EventBus and starts RecordAudioService with a new file path. The
 * @Subscribe handlers react to ReadyToRecord and CompleteRecord: a completed recording is stored
 * in localAudioFile, played back and uploaded to a verification endpoint chosen by fourStepStatus.
 * setControlBarState is the single place that maps the shadowing state, the status and whether a
 * recording exists onto view visibility. EventBus registration lasts from onViewCreated to
 * onDestroyView, so events only reach a fragment whose views exist.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.FourStepStatus
import com.zenlemex.jellaandroid.model.app.ProgressViewOperation
import com.zenlemex.jellaandroid.model.app.VideoOperation
import com.zenlemex.jellaandroid.model.backend.FourStep
import com.zenlemex.jellaandroid.model.event.CompleteRecord
import com.zenlemex.jellaandroid.model.event.NextFourStep
import com.zenlemex.jellaandroid.model.event.ReadyToRecord
import com.zenlemex.jellaandroid.service.RecordAudioService
import com.zenlemex.jellaandroid.utils.Tools

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.fragment_four_step_test_shadowing.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FourStepTestShadowingFragment : BaseFragment() {

    companion object {
        private const val EXTRA_FOUR_STEP = "EXTRA_FOUR_STEP"
        private const val EXTRA_STATUS = "EXTRA_STATUS"
        private const val EXTRA_POSITION = "EXTRA_POSITION"

        /**
         * The status is stored by enum name so that onCreateView can rebuild it with valueOf;
         * position is zero-based and shown to the user as position + 1.
         */
        fun newInstance(fourStep: FourStep, fourStepStatus: FourStepStatus, position: Int): FourStepTestShadowingFragment {
            val fragment = FourStepTestShadowingFragment()

            val bundle = Bundle()
            bundle.putParcelable(EXTRA_FOUR_STEP, fourStep)
            bundle.putString(EXTRA_STATUS, fourStepStatus.name)
            bundle.putInt(EXTRA_POSITION, position)
            fragment.arguments = bundle

            return fragment
        }
    }

    private lateinit var fourStep: FourStep
    private lateinit var fourStepStatus: FourStepStatus
    private var position = 0

    private val maxVolume = 1.0f
    private var localAudioFile: File? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * 30 * 1000 = 30000, handed to RecordAudioService.createStartIntent with every recording.
     */
    private val RECORD_TIMER: Long = 30 * 1000
    /**
     * Written only by setControlBarState.
     */
    private var shadowingState = ShadowingState.initial
    /**
     * Kept as a field because setControlBarState checks whether it is empty to decide if the
     * explanation area is shown.
     */
    private var explanation = ""
    private enum class ShadowingState {
        initial, readyToRecord, recording, playSelfAudio
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The !! calls require the fragment to be built through newInstance; missing arguments
        // throw here, and an unknown status name makes valueOf throw.
        fourStep = arguments!!.getParcelable(EXTRA_FOUR_STEP)!!
        fourStepStatus = FourStepStatus.valueOf(arguments!!.getString(EXTRA_STATUS)!!)
        position = arguments!!.getInt(EXTRA_POSITION)

        return inflater.inflate(R.layout.fragment_four_step_test_shadowing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /*
         * Text views
         */
        positionNumberTextView.text = getString(R.string.four_step_position_number, "${position + 1}")
        contentTextView.text = fourStep.content

        // Answers
        var answers = ""
        // Joins the list with newlines and no trailing one, e.g. ["a", "b"] gives "a\nb"; a null
        // list leaves the text empty.
        fourStep.answers?.forEachIndexed { index, s ->
            answers += s

            if (index != fourStep.answers!!.size - 1) {
                answers += "\n"
            }
        }
        answersTextView.text = answers

        // Explanations
        explanation = ""
        // Same joining as the answers, but the result also drives the explanation area's
        // visibility.
        fourStep.explanations?.forEachIndexed { index, s ->
            explanation += s

            if (index != fourStep.explanations!!.size - 1) {
                explanation += "\n"
            }
        }
        explanationTextView.text = explanation

        /*
         * Buttons
         */
        recordButton.setOnClickListener {
            // Stop video
            EventBus.getDefault().post(VideoOperation.pause)

            // Any playback of the previous recording is stopped before a new recording starts.
            killMediaPlayer()
            setControlBarState(ShadowingState.recording)

            // Start to record
            val file = appComponent().fileManager().createRecordFile()
            // The file comes from the app's file manager and only its path is passed to the
            // service.
            activity?.startService(RecordAudioService.createStartIntent(activity!!, RECORD_TIMER, file.absolutePath))
        }

        stopButton.setOnClickListener {
            stopRecordService()
        }

        playButton.setOnClickListener {
            // Stop video
            EventBus.getDefault().post(VideoOperation.pause)

            // playAudio ignores null, and the play button is only made visible once a recording
            // exists.
            playAudio(localAudioFile)
        }

        checkButton.setOnClickListener {
            // Stop video
            EventBus.getDefault().post(VideoOperation.pause)

            EventBus.getDefault().post(NextFourStep())
        }

        /*
         * Default configurations
         */
        setControlBarState(ShadowingState.initial)

        /*
         * Event handler
         */
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onEvent(event: CompleteRecord) {
        // localAudioFile must be set first: setControlBarState reads it to show the answer area,
        // and postVerification dereferences it with !!.
        localAudioFile = File(event.filePath)
        playAudio(localAudioFile)

        // playSelfAudio locks all buttons while the recording plays; the player's completion
        // listener then switches to readyToRecord, which now shows record, play and check because
        // a recording exists.
        setControlBarState(ShadowingState.playSelfAudio)

        postVerification()
    }

    @Subscribe
    fun onEvent(event: ReadyToRecord) {
        setControlBarState(ShadowingState.readyToRecord)
    }

    /**
     * Leaving the screen stops playback and asks the recording service to stop.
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

    override fun onResume() {
        try {
            mediaPlayer?.start()
        } catch (e: Exception) {
            logE(e)
        }

        super.onResume()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        killMediaPlayer()

        super.onDestroyView()
    }

    /*
     * Private function
     */
    private fun stopRecordService() {
        activity?.stopService(RecordAudioService.createStopIntent(activity!!))
    }

    /**
     * Example: status imitation, a recording exists, explanation empty, state readyToRecord gives
     * a visible answer card, hidden explanation line and text, hidden tips, and visible record,
     * play and check buttons.
     */
    private fun setControlBarState(shadowingState: ShadowingState) {
        this.shadowingState = shadowingState

        // Answer area
        when (fourStepStatus) {
            // In observation mode the answer card stays hidden; the tips text is shown instead
            // once a recording exists.
            FourStepStatus.obervation -> {
                answerCardView.visibility = View.GONE
            }
            else -> {
                if (localAudioFile == null) {
                    // Hide the explanation area
                    answerCardView.visibility = View.GONE
                    explanationLineView.visibility = View.GONE
                    explanationTextView.visibility = View.GONE
                } else {
                    // Show the answer area
                    answerCardView.visibility = View.VISIBLE
                    if (explanation.isEmpty()) {
                        // Hide the explanation area
                        explanationLineView.visibility = View.GONE
                        explanationTextView.visibility = View.GONE
                    } else {
                        // Show the explanation area
                        explanationLineView.visibility = View.VISIBLE
                        explanationTextView.visibility = View.VISIBLE
                    }
                }
            }
        }

        // Tips
        if (fourStepStatus == FourStepStatus.obervation && localAudioFile != null) {
            tipsTextView.visibility = View.VISIBLE
        } else {
            tipsTextView.visibility = View.GONE
        }

        // Buttons
        when (shadowingState) {
            ShadowingState.initial -> {
                playDisableButton.visibility = View.VISIBLE
                checkDisableButton.visibility = View.VISIBLE
                recordDisableButton.visibility = View.VISIBLE

                recordButton.visibility = View.GONE
                playButton.visibility = View.GONE
                stopButton.visibility = View.GONE
                checkButton.visibility = View.GONE
            }
            ShadowingState.readyToRecord -> {
                // No recording yet, so recording is the only action offered.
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
            ShadowingState.recording -> {
                playDisableButton.visibility = View.VISIBLE
                checkDisableButton.visibility = View.VISIBLE

                recordButton.visibility = View.GONE
                playButton.visibility = View.GONE
                stopButton.visibility = View.VISIBLE
                checkButton.visibility = View.GONE
            }
            ShadowingState.playSelfAudio -> {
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
     * Shows the progress view and disables touches for the duration of playback; both are undone
     * only in the completion listener.
     */
    private fun playAudio(file: File?) {
        if (file != null) {
            // Show progress view
            EventBus.getDefault().post(ProgressViewOperation.show)
            // Disable touches
            enableTouch(false)
            // Kill media player
            killMediaPlayer()

            // The local absolute path is turned into a Uri for MediaPlayer.create.
            mediaPlayer = MediaPlayer.create(context!!, Uri.parse(file.absolutePath))
            mediaPlayer?.setVolume(maxVolume, maxVolume)
            // Returning to readyToRecord here is what unlocks the buttons after the user hears
            // their own recording.
            mediaPlayer?.setOnCompletionListener {
                setControlBarState(ShadowingState.readyToRecord)
                // Enable touches
                enableTouch(true)
                // Hide progress view
                EventBus.getDefault().post(ProgressViewOperation.gone)
            }
            mediaPlayer?.start()
        }
    }

    /**
     * stop() and release() can throw for a player in an unsuitable state; such errors are logged
     * and not rethrown.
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
     * Sends the step id and the recorded audio as multipart parts to the endpoint that matches
     * fourStepStatus, passing null for the two middle arguments.
     */
    private fun postVerification() {
        val fourStepId = Tools.generateMultipartField(fourStep.id)
        val audio = Tools.generateMultipartFile("audio", localAudioFile!!)

        val observable = when (fourStepStatus) {
            FourStepStatus.obervation -> {
                appComponent().apiService().postObservationVerificationV2(fourStepId, null, null, audio)
            }
            FourStepStatus.imitation -> {
                appComponent().apiService().postImitationVerificationV2(fourStepId, null, null, audio)
            }
            FourStepStatus.verification -> {
                appComponent().apiService().postDemonstrationVerificationV2(fourStepId, null, null, audio)
            }
            else -> {
                // Any status other than the three handled ones throws here, before a request is
                // built.
                throw Exception()
            }
        }

        // Declared before assignment so the completion callback can refer to the subscription and
        // dispose it.
        var disposable: Disposable? = null
        // Subscribes and observes on the io scheduler; the success result is ignored and errors
        // are only logged.
        disposable = observable
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({

            }, {
                logE(it)
            }, {
                disposable?.dispose()
            })
    }
}
