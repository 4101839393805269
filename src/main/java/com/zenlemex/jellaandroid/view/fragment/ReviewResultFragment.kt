/*
 * Shows a list of review scripts and plays their audio one after another, starting either from the
 * first entry or from a tapped row, and highlights and scrolls to the entry being played. Each
 * play step builds a new MediaPlayer on an IO thread and starts it on the main thread. Its
 * completion listener calls autoPlayToEnd for the next entry, which chains playback to the end of
 * the list. The paused field is shared by the buttons, pauseMedia and play: while it is true, play
 * does nothing and the play button resumes the current player instead. The completed button posts
 * the role and the list on the EventBus.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.ReviewScriptByMyself
import com.zenlemex.jellaandroid.model.event.NextReviewStepCompleted
import com.zenlemex.jellaandroid.view.adapter.ReviewResultScriptRecyclerViewAdapter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_review_result.view.*

import org.greenrobot.eventbus.EventBus

/**
 * Must be built through newInstance, because onCreateView reads both arguments with non-null
 * assertions.
 */
@SuppressLint("CheckResult")
class ReviewResultFragment: BaseFragment() {

    companion object {

        private const val EXTRA_REVIEW_ROLE = "EXTRA_REVIEW_ROLE"
        private const val EXTRA_REVIEW_SCRIPTS_BY_MYSELF = "EXTRA_REVIEW_SCRIPTS_BY_MYSELF"

        /**
         * Packs the role and the script list into the arguments, which onCreateView reads back
         * under the same keys.
         */
        fun newInstance(myRole: String, reviewScriptByMyselfList: ArrayList<ReviewScriptByMyself>): ReviewResultFragment {
            val fragment = ReviewResultFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_REVIEW_ROLE, myRole)
            bundle.putParcelableArrayList(EXTRA_REVIEW_SCRIPTS_BY_MYSELF, reviewScriptByMyselfList)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var myRole: String
    private lateinit var reviewScriptByMyselfList: ArrayList<ReviewScriptByMyself>

    private lateinit var adapter: ReviewResultScriptRecyclerViewAdapter
    /**
     * Set only by pauseMedia while a player exists. It blocks new play calls and makes the play
     * button resume rather than restart.
     */
    private var paused = false

    /**
     * Replaced on every play step, after killMediaPlayer has stopped and released the previous
     * instance.
     */
    var mediaPlayer: MediaPlayer? = null

    private val maxVolume = 1.0f // 最大

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both reads throw if the fragment was not created with newInstance.
        myRole = arguments?.getString(EXTRA_REVIEW_ROLE)!!
        reviewScriptByMyselfList = arguments!!.getParcelableArrayList(EXTRA_REVIEW_SCRIPTS_BY_MYSELF)

        return inflater.inflate(R.layout.fragment_review_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping a row clears any pause so that play is not skipped, then plays from that row to
        // the end.
        val listener = object : ReviewResultScriptRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int, reviewScriptByMyself: ReviewScriptByMyself) {
                paused = false
                autoPlayToEnd(reviewScriptByMyself)
            }
        }

        adapter = ReviewResultScriptRecyclerViewAdapter(context!!, reviewScriptByMyselfList, listener)
        requireView().recyclerView.layoutManager = LinearLayoutManager(context!!)
        requireView().recyclerView.adapter = adapter

        initPlayButton()

        // Posts the same list instance that the adapter displays.
        requireView().completedButton.setOnClickListener {
            EventBus.getDefault().post(NextReviewStepCompleted(myRole, reviewScriptByMyselfList))
        }
    }

    /**
     * Resets the buttons to the idle state. It is also called when the chain finishes or fails, so
     * the next press starts over.
     */
    internal fun initPlayButton() {
        requireView().playButton.visibility = View.VISIBLE
        requireView().pauseButton.visibility = View.GONE
        requireView().playButton.setOnClickListener {

            if (paused) {
                continueToPlay()
                paused = false
            } else {
                // Starts from the first entry, so the list is expected to be non-empty; indexing
                // an empty list throws.
                val reviewScriptByMyself = reviewScriptByMyselfList[0]
                autoPlayToEnd(reviewScriptByMyself)
            }
        }

        requireView().pauseButton.setOnClickListener {
            pauseMedia()
        }
    }

    /**
     * Leaving the screen pauses the player rather than releasing it, so that returning lets the
     * play button resume.
     */
    override fun onStop() {
        super.onStop()
        pauseMedia()
    }

    private fun pauseMedia() {
        try {
            mediaPlayer?.pause()
            requireView().playButton.visibility = View.VISIBLE
            requireView().pauseButton.visibility = View.GONE
            // Without a player there is nothing to resume: the next press starts from the top.
            paused = mediaPlayer != null
        } catch (e: Exception) {
            // If pause throws, the buttons go back to the playing state.
            requireView().playButton.visibility = View.GONE
            requireView().pauseButton.visibility = View.VISIBLE
            logE(e)
        }
    }

    /**
     * Matches entries by script id and plays the given entry together with the one after it. For a
     * list of three entries, passing the second gives next = third; when the third finishes, next
     * is null and the chain stops. If no id matches, nothing plays.
     */
    internal fun autoPlayToEnd(reviewScriptByMyself: ReviewScriptByMyself) {
        val size = reviewScriptByMyselfList.size

        for (i in 0 until size) {

            val _reviewScriptByMyself = reviewScriptByMyselfList[i]

            if (_reviewScriptByMyself.localReviewScript.reviewScript.id == reviewScriptByMyself.localReviewScript.reviewScript.id) {
                val nextReviewScriptByMyself =
                        if (i + 1 < size) reviewScriptByMyselfList[i + 1]
                        else null

                play(reviewScriptByMyself, nextReviewScriptByMyself)
            }
        }
    }

    private fun play(reviewScriptByMyself: ReviewScriptByMyself, nextReviewScriptByMyself: ReviewScriptByMyself?) {

        // Any call made while paused is dropped, including a chained call from a completion
        // listener.
        if (!paused) {
            var disposable: Disposable? = null

            disposable = Observable.fromCallable {
                // Runs on the IO thread and stops and releases the current player before a new one
                // is assigned.
                killMediaPlayer()

                // The user's own recorded path takes precedence; otherwise the script's local file
                // is used once it is set.
                mediaPlayer =
                    if (reviewScriptByMyself.myAudioFilePath == null) {
                        // Polls every 1.5 seconds, with no time limit, until the local path is
                        // filled in elsewhere.
                        while (reviewScriptByMyself.localReviewScript.filePath == null) {
                            try {
                                // wait until the file path is set
                                Thread.sleep(1500)
                            } catch (e: Exception) {
                                logE(e)
                                // Interrupted when the view is destroyed: nothing is played.
                                if (e is InterruptedException) return@fromCallable Unit
                            }
                        }

                        MediaPlayer.create(
                            context!!,
                            Uri.parse(reviewScriptByMyself.localReviewScript.filePath)
                        )
                    } else {
                        MediaPlayer.create(
                            context!!,
                            Uri.parse(reviewScriptByMyself.myAudioFilePath)
                        )
                    }

                // MediaPlayer.create returns null when the source cannot be prepared. This block
                // then yields null, which RxJava 2 rejects from fromCallable as an error, so the
                // error branch runs and shows the toast.
                mediaPlayer?.run {
                    setVolume(maxVolume, maxVolume)
                    setOnCompletionListener {

                        // Continues the chain with the next entry. After the last entry, the
                        // scroll, highlight and buttons are reset.
                        if (nextReviewScriptByMyself != null) {
                            autoPlayToEnd(nextReviewScriptByMyself)
                        } else {
                            try {
                                requireView().recyclerView.scrollToPosition(0)
                            } catch (e: Exception) {
                                logE(e)
                            }

                            adapter.cleanHighlight()
                            initPlayButton()
                        }

                    }
                }
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { enableTouch(false) }
                    .doOnTerminate { enableTouch(true) }
                    .subscribe(
                            {
                                // Runs on the main thread once the player exists; it starts the
                                // audio and marks the row being played.
                                mediaPlayer?.start()
                                requireView().playButton.visibility = View.GONE
                                requireView().pauseButton.visibility = View.VISIBLE
                                adapter.setItemHighlight(reviewScriptByMyself)

                                try {
                                    requireView().recyclerView.scrollToPosition(adapter.getItemPosition(reviewScriptByMyself))
                                } catch (e: Exception) {
                                    logE(e)
                                }
                            },
                            { throwable ->
                                logE(throwable)
                                // On error the highlight and buttons return to idle so the user
                                // can retry.
                                adapter.cleanHighlight()
                                initPlayButton()
                                toastLong(getString(R.string.review_start_play_audio_error))
                            },
                            {
                                // Disposes this subscription after its single emission; the player
                                // itself keeps playing.
                                disposable?.dispose()
                            }
                    ).also { disposables.add(it) }
        }
    }

    /**
     * Resumes the existing player without recreating it; an IllegalStateException puts the buttons
     * back to idle.
     */
    private fun continueToPlay() {
        try {
            mediaPlayer?.start()
            requireView().playButton.visibility = View.GONE
            requireView().pauseButton.visibility = View.VISIBLE
        } catch (e : IllegalStateException){
            requireView().playButton.visibility = View.VISIBLE
            requireView().pauseButton.visibility = View.GONE
            logE(e)
        }
    }

    /**
     * Only stops and releases the player; the field keeps the released instance until the next
     * assignment.
     */
    internal fun killMediaPlayer() {
        try {
            mediaPlayer?.stop()
            mediaPlayer?.release()
        } catch (e: Exception) {
            logE(e)
        }
    }

}
