/*
 * Runs a turn-by-turn role-play review: script lines from the hosting ReviewActivity are played in
 * order and appended to a chat-style list, and lines of the user's role can be recorded.
 * playRemoteAudio plays a line, and its completion listener either opens recording (own line) or
 * chains to the next line (other role). currentPosition tracks the line being handled, and
 * isCompleted is set once the last line finishes. A recording comes back as a CompleteRecord
 * EventBus event, is stored in recordMap, is uploaded for verification and is then played back.
 * Confirming plays the next line or, once completed, posts NextReviewStepReslut. Touch is disabled
 * while audio or an upload runs, and is re-enabled by completion or error callbacks.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.LocalReviewScript
import com.zenlemex.jellaandroid.model.event.CompleteRecord
import com.zenlemex.jellaandroid.model.event.NextReviewStepReslut
import com.zenlemex.jellaandroid.service.RecordAudioService
import com.zenlemex.jellaandroid.utils.Tools
import com.zenlemex.jellaandroid.view.activity.ReviewActivity
import com.zenlemex.jellaandroid.view.adapter.ReviewRecordRecyclerViewAdapter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@SuppressLint("CheckResult")
class ReviewRecordFragment : BaseFragment() {
    companion object {
        /**
         * Bundle key under which newInstance stores the role and onCreateView reads it back.
         */
        private const val EXTRA_ROLE = "EXTRA_ROLE"

        /**
         * Only supported way to create the fragment, because onCreateView force-unwraps the role
         * argument and throws if it is absent.
         */
        fun newInstance(role: String): ReviewRecordFragment {
            val fragment = ReviewRecordFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_ROLE, role)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Passed to RecordAudioService.createStartIntent as its timer, in whatever unit that method
     * takes.
     */
    private val RECORD_TIMER: Long = 20_000

    /**
     * Index into getLocalReviewScriptList() of the line now being handled. It is set only in
     * playRemoteAudio's success callback, by matching ids, and is not reset in onCreateView.
     */
    private var currentPosition = 0
    private lateinit var myRole: String
    /**
     * Set by a completion listener once the line at the last index has finished playing. After
     * that, the check button posts the result instead of advancing.
     */
    private var isCompleted = false
    /**
     * Maps each recorded line to its recording path. Re-recording the same line overwrites the
     * entry, so lookups depend on LocalReviewScript's equals and hashCode.
     */
    private lateinit var recordMap: HashMap<LocalReviewScript, String>
    /**
     * Single shared player for line audio and own recordings. Every play path calls
     * killMediaPlayer first, so only one plays at a time.
     */
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var adapter: ReviewRecordRecyclerViewAdapter

    enum class State {
        initial,                // 초기 상태
        readyToRecord,          // 녹음 준비 상태
        recording,              // 녹음 중
        playSelfAudioFinished,  // 내녹음 듣기 완료 상태
        end
    }

    private var state: State = State.initial
    /**
     * MediaPlayer.setVolume takes a 0.0–1.0 scalar per channel, so 1f is full volume.
     */
    private val maxVolume = 1f

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Fresh state each time the view is created, so recordings from an earlier view are
        // dropped.
        isCompleted = false
        recordMap = HashMap()

        // arguments
        myRole = arguments?.getString(EXTRA_ROLE)!!

        return inflater.inflate(R.layout.fragment_review_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // RecyclerView 초기화
        val myHolderListener = object : ReviewRecordRecyclerViewAdapter.MyHolderClickListener {
            override fun onClick(view: View, position: Int, item: LocalReviewScript) {
                onlyPlayRemoteAudio(item)
            }
        }

        val otherHolderListener = object : ReviewRecordRecyclerViewAdapter.OtherHolderClickListener {
            override fun onClick(view: View, position: Int, item: LocalReviewScript) {
                onlyPlayRemoteAudio(item)
            }
        }

        adapter = ReviewRecordRecyclerViewAdapter(context!!, myRole, myHolderListener, otherHolderListener)
        val layoutManager = LinearLayoutManager(context!!)
        // Fills from the bottom so newly added lines appear at the bottom, like a chat.
        layoutManager.stackFromEnd = true
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Stops any playback before recording starts so the player is not picked up by the
        // recording.
        requireView().findViewById<FrameLayout>(R.id.recordButton).setOnClickListener {
            // 녹음 시작
            killMediaPlayer()
            setControlBarState(State.recording)
            val file = appComponent().fileManager().createRecordFile()
            activity?.startService(RecordAudioService.createStartIntent(activity!!, RECORD_TIMER, file.absolutePath))
        }
        requireView().findViewById<FrameLayout>(R.id.stopButton).setOnClickListener {
            stopRecordService()
        }
        // The check button is visible only in playSelfAudioFinished and end. Before the last line
        // it plays the next line; after it, it hands the role and recordings onward.
        requireView().findViewById<FrameLayout>(R.id.checkButton).setOnClickListener {
            // 다음 단계로 넘어가기
            if (isCompleted) {
                EventBus.getDefault().post(NextReviewStepReslut(myRole, recordMap))
            } else {
                setControlBarState(State.initial)
                // Safe from overrunning the list while isCompleted is false: isCompleted is set as
                // soon as the last index has played, so a next index exists here.
                playRemoteAudio(getLocalReviewScriptList()[currentPosition + 1], true)
            }
        }
        // Visible only in playSelfAudioFinished, which is reached only after a recording for the
        // current line was stored, so recordMap[item] is present. The control bar is blanked the
        // same way as initial but keeps its tip text.
        requireView().findViewById<FrameLayout>(R.id.playButton).setOnClickListener {
            // 녹음파일 듣기
            requireView().findViewById<FrameLayout>(R.id.recordDisableButton).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.playDisableButton).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.checkDisableButton).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.recordButton).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.playButton).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.stopButton).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.checkButton).visibility = View.GONE
            val item = getLocalReviewScriptList()[currentPosition]
            val path = recordMap[item]!!
            playSelfAudio(path)
        }


        // Starts the sequence at currentPosition with every control disabled, so the first line
        // plays without user input.
        setControlBarState(State.initial)
        if (currentPosition < getLocalReviewScriptList().size) {
            val item = getLocalReviewScriptList()[currentPosition]
            playRemoteAudio(item, true)
        } else {
            // Reached when the activity's list is empty or currentPosition is past its end.
            toastLong(getString(R.string.error))
        }

        // Paired with the unregister in onDestroyView. EventBus throws if the same subscriber
        // registers twice, so the two must stay in these lifecycle callbacks.
        EventBus.getDefault().register(this)
    }

    /**
     * 백그라운드 전환
     */
    override fun onStop() {
        try {
            // A playing line is paused, not stopped, so onResume can start it again.
            mediaPlayer?.run { if (isPlaying) pause() else stop() }
        } catch (e: Exception) {
            logE(e)
        }
        // Going to the background also ends any recording in progress.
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

    /**
     * Unregistering here stops onEvent from running on a fragment whose view is gone, since it
     * calls requireView.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Handles a finished recording for the line at currentPosition: the path is stored first, so
     * the play button can find it, and then sent for verification.
     */
    @Subscribe
    fun onEvent(event: CompleteRecord) {
        val item = getLocalReviewScriptList()[currentPosition]

        val file = File(event.filePath)

        recordMap[item] = event.filePath

        postReviewScriptVerification(item, file)
    }

    /**
     * Uses the activity (null once detached) to send the service its stop intent. It is called by
     * the stop button and by onStop.
     */
    private fun stopRecordService() {
        activity?.stopService(RecordAudioService.createStopIntent(activity!!))
    }

    /**
     * Every state sets all four control pairs, each an enabled button and a disabled placeholder,
     * plus the stop button and the tip text. initial disables everything; readyToRecord enables
     * only record; recording shows only stop; playSelfAudioFinished enables record, play and
     * check; end enables only check.
     */
    internal fun setControlBarState(state: State) {
        this.state = state
        try {
            when (state) {
                State.initial -> {
                    requireView().findViewById<FrameLayout>(R.id.recordDisableButton).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.playDisableButton).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.checkDisableButton).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.recordButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.playButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.stopButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.checkButton).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tipsTextView).text = getString(R.string.review_record_tips_1)
                }
                State.readyToRecord -> {
                    requireView().findViewById<FrameLayout>(R.id.recordDisableButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.playDisableButton).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.checkDisableButton).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.recordButton).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.playButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.stopButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.checkButton).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tipsTextView).text = getString(R.string.review_record_tips_2)
                }
                State.recording -> {
                    requireView().findViewById<FrameLayout>(R.id.recordDisableButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.playDisableButton).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.checkDisableButton).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.recordButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.playButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.stopButton).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.checkButton).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tipsTextView).text = getString(R.string.review_record_tips_3)
                }
                State.playSelfAudioFinished -> {
                    requireView().findViewById<FrameLayout>(R.id.recordDisableButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.playDisableButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.checkDisableButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.recordButton).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.playButton).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.stopButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.checkButton).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tipsTextView).text = getString(R.string.review_record_tips_4)
                }
                State.end -> {
                    requireView().findViewById<FrameLayout>(R.id.recordDisableButton).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.playDisableButton).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.checkDisableButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.recordButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.playButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.stopButton).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.checkButton).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tipsTextView).text = getString(R.string.review_record_tips_1)


                }
            }
        } catch (e: Exception) {
            // requireView throws IllegalStateException when no view exists, as when a player
            // callback fires after the view is destroyed, so the failure is logged instead.
            logE(e)
        }
    }

    /**
     * 녹음 파일 재생
     *
     * @param filePath
     */
    private fun playSelfAudio(filePath: String) {
        // Prevent touch event
        enableTouch(false)

        killMediaPlayer()
        // MediaPlayer.create returns null when the file cannot be prepared, which is why the
        // following calls use ?.
        mediaPlayer = MediaPlayer.create(context!!, Uri.parse(filePath))
        mediaPlayer?.setVolume(maxVolume, maxVolume)
        mediaPlayer?.setOnCompletionListener {
            // Touch and the record, play and check controls come back only when the recording
            // finishes playing.
            setControlBarState(State.playSelfAudioFinished)
            // Enable touch event
            enableTouch(true)
        }
        mediaPlayer?.start()
    }

    /**
     * 대사바 소리만 내기
     *
     * @param item
     */
    private fun onlyPlayRemoteAudio(item: LocalReviewScript) {
        var disposable: Disposable? = null
        // Replays a tapped line's audio without changing currentPosition, isCompleted or the
        // control bar. The wait loop polls every second on the io scheduler until item.filePath is
        // set.
        disposable = Observable.fromCallable {
            killMediaPlayer()
            // 음성 파일이 준비될 때까지 대기
            while (item.filePath == null) {
                try {
                    Thread.sleep(1_000)
                } catch (e: Exception) {
                    logE(e)
                    // Interrupted when the view is destroyed: nothing is played.
                    if (e is InterruptedException) return@fromCallable Unit
                }
            }
            mediaPlayer = MediaPlayer.create(context!!, Uri.parse(item.filePath!!))
            mediaPlayer?.setVolume(maxVolume, maxVolume)

            mediaPlayer?.setOnCompletionListener {
                // Enable touch event
                enableTouch(true)
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Prevent touch event
                    enableTouch(false)
                }.subscribe({
                    // Started on the main thread after the callable prepared the player on the io
                    // thread.
                    mediaPlayer?.start()
                }, {
                    logE(it)
                    toastLong(getString(R.string.review_start_play_audio_error))

                    // Enable touch event
                    enableTouch(true)
                }) {
                    // The variable is declared first and assigned afterwards so this completion
                    // callback can dispose its own subscription.
                    disposable?.dispose()
                }.also { disposables.add(it) }
    }

    /**
     * 대사바 소리 재생 :: playRemoteAudio #onComplete 이하 녹음 상태바만 설정
     *
     * @param item
     */
    internal fun playRemoteAudio(item: LocalReviewScript, addItem: Boolean) {
        // Plays one line and decides the next step. Example with lines [A other, B mine, C other]:
        // A ends → plays B; B ends → readyToRecord; the user records and confirms → C plays; C
        // ends with no next line → end, and isCompleted becomes true.
        var disposable: Disposable? = null
        // Runs on the io scheduler because the wait below blocks. The loop has no time limit: it
        // exits only once item.filePath is set or the view is destroyed, polling every 1.5 s, and
        // touch stays disabled meanwhile.
        disposable = Observable.fromCallable {
            killMediaPlayer()
            // 음성 파일이 준비될 때까지 대기
            while (item.filePath == null) {
                try {
                    Thread.sleep(1_500)
                } catch (e: Exception) {
                    logE(e)
                    // Interrupted when the view is destroyed: nothing is played.
                    if (e is InterruptedException) return@fromCallable Unit
                }
            }
            mediaPlayer = MediaPlayer.create(context!!, Uri.parse(item.filePath!!))
            mediaPlayer?.setVolume(maxVolume, maxVolume)

            // 현재 진행하는 역할이 나일 때 && 대화가 끝나지 않았을 때,
            if (!isCompleted && item.reviewScript.role == myRole) {
                mediaPlayer?.setOnCompletionListener {
                    // Setting buttons
                    setControlBarState(State.readyToRecord)
                    // Example: with 3 lines and currentPosition 2, 3 >= 3 marks completion, so the
                    // next check press posts the result.
                    if (currentPosition + 1 >= getLocalReviewScriptList().size) {
                        // Complete review
                        isCompleted = true
                    }

                    // Enable touch event
                    enableTouch(true)
                }
            } else {
                mediaPlayer?.setOnCompletionListener {
                    // Enable touch event
                    enableTouch(true)

                    var nextItem: LocalReviewScript? = null
                    if (currentPosition + 1 < getLocalReviewScriptList().size) {
                        nextItem = getLocalReviewScriptList()[currentPosition + 1]
                    }
                    // Once the last line has played, or there is no following line, the sequence
                    // stops and waits for the check button.
                    if (isCompleted || nextItem == null) {
                        setControlBarState(State.end)
                        // END
                    } else {
                        // 대화 재생
                        playRemoteAudio(nextItem, true)
                    }

                    // Evaluated after playRemoteAudio is called but before its async success
                    // callback moves currentPosition, so it still tests the line that just ended.
                    if (currentPosition + 1 >= getLocalReviewScriptList().size) {
                        // Complete review
                        isCompleted = true
                    }
                }
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Prevent touch event
                    enableTouch(false)
                }.subscribe({
                    // Scans the whole list and keeps the last index whose id matches. If none
                    // matches, currentPosition is left unchanged.
                    var i = 0
                    while (i < getLocalReviewScriptList().size) {
                        val script = getLocalReviewScriptList()[i]
                        if (script.reviewScript.id == item.reviewScript.id) currentPosition = i
                        i++
                    }

                    // Every shown caller passes true, so each played line is appended once to the
                    // chat list.
                    if (addItem) {
                        adapter.addItem(item)
                        try {
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(currentPosition)
                        } catch (e: Exception) {
                            logE(e)
                        }

                    }

                    mediaPlayer?.start()
                }, {
                    logE(it)
                    toastLong(getString(R.string.review_start_play_audio_error))

                    // Enable touch event
                    enableTouch(true)
                }) {
                    disposable?.dispose()
                }.also { disposables.add(it) }
    }

    /**
     * Stops and releases the player but leaves the reference in mediaPlayer. Later calls on it, as
     * in onStop and onResume, go through try blocks that log any exception.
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
     * 음성인식 평가 요청
     *
     * @param audioFile
     */
    private fun postReviewScriptVerification(item: LocalReviewScript, audioFile: File) {
        // Builds the multipart request parts through Tools: the line id and the audio file under
        // the part name "audio".
        val reviewScriptIdField = Tools.generateMultipartField(item.reviewScript.id)
        val audioField = Tools.generateMultipartFile("audio", audioFile)
        var disposable: Disposable? = null
        disposable = appComponent().apiService()
                .postReviewScriptVerification(reviewScriptIdField, audioField)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The progress overlay and disabled touch cover the upload. doOnTerminate
                    // hides the overlay on both success and error.
                    requireView().findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE
                    // Prevent touch event
                    enableTouch(false)
                }
                .doOnTerminate {
                    requireView().findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE
                }
                .subscribe({
                    // After a successful verification, the controls are blanked and the recording
                    // is played back. Its completion listener then moves to playSelfAudioFinished.
                    setControlBarState(State.initial)
                    playSelfAudio(audioFile.absolutePath)
                }, {
                    // On failure, touch is re-enabled but the control bar is left in the state set
                    // when recording began.
                    logE(it)
                    toastShort(it)

                    // Enable touch event
                    enableTouch(true)
                }) {
                    disposable?.dispose()
                }.also { disposables.add(it) }
    }

    /**
     * The fragment must be hosted by ReviewActivity: the cast throws for any other host or when
     * activity is null. The returned list is the activity's own, not a copy.
     */
    internal fun getLocalReviewScriptList(): ArrayList<LocalReviewScript> {
        return (activity as ReviewActivity).localReviewScriptList
    }

}
