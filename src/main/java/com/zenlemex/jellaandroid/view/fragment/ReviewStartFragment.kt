/*
 * Lists the review scripts held by the hosting ReviewActivity and plays their audio one after
 * another. A row tap or the play button calls autoPlayToEnd, which finds the script and its
 * successor and hands both to play. play prepares a MediaPlayer on an io thread, then starts it on
 * the main thread, and the completion listener chains to the next script until the last one, after
 * which the list and buttons are reset. The mediaPlayer field and the paused flag link the play,
 * pause and resume paths: while paused is true, play does nothing and the play button resumes
 * instead.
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
import com.zenlemex.jellaandroid.model.app.LocalReviewScript
import com.zenlemex.jellaandroid.model.event.NextReviewStepChooseRole
import com.zenlemex.jellaandroid.view.activity.ReviewActivity
import com.zenlemex.jellaandroid.view.adapter.ReviewStartRecyclerViewAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_review_start.view.*
import org.greenrobot.eventbus.EventBus

@SuppressLint("CheckResult")
class ReviewStartFragment : BaseFragment() {

    companion object {
        fun newInstance(): ReviewStartFragment {
            return ReviewStartFragment()
        }
    }

    private lateinit var adapter: ReviewStartRecyclerViewAdapter
    private var paused = false
    /**
     * Holds at most one player at a time, because play calls killMediaPlayer before creating a new
     * one.
     */
    var mediaPlayer: MediaPlayer? = null
    val maxVolume = 1F

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_review_start, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clearing paused is needed because play skips everything while paused is true, so after a
        // pause a row tap restarts from that row and plays on to the end.
        adapter = ReviewStartRecyclerViewAdapter(context!!, object : ReviewStartRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int, localReviewScript: LocalReviewScript) {
                paused = false
                autoPlayToEnd(localReviewScript)
            }
        })
        adapter.resetItem(localReviewScriptList)
        view.recyclerView.layoutManager = LinearLayoutManager(context!!)
        view.recyclerView.adapter = adapter
        initPlayButton()
        view.reviewButton.setOnClickListener { EventBus.getDefault().post(NextReviewStepChooseRole()) }
    }

    /**
     * Read from the activity on every access, so the list is shared with ReviewActivity; the cast
     * fails if the host is any other activity.
     */
    private val localReviewScriptList: ArrayList<LocalReviewScript> get() {
        return (activity as ReviewActivity).localReviewScriptList
    }

    /**
     * Also used to reset the buttons after the last script finishes or after a playback error.
     */
    internal fun initPlayButton() {
        view!!.playButton.visibility = View.VISIBLE
        view!!.pauseButton.visibility = View.GONE
        view!!.playButton.setOnClickListener {
            // paused is true only after a pause with an existing player, so that case resumes;
            // otherwise playback starts again from the first script.
            if (paused) {
                continueToPlay()
                paused = false
            } else {
                autoPlayToEnd(localReviewScriptList[0])
            }
        }
        view!!.pauseButton.setOnClickListener {
            pauseMedia()
        }
    }

    /**
     * Pausing here sets paused, so a later play press resumes from the same spot.
     */
    override fun onStop() {
        super.onStop()
        pauseMedia()
    }

    /**
     * Sets paused, when there is a player, so the next play press resumes instead of restarting.
     * If pausing throws, the pause button stays visible.
     */
    private fun pauseMedia() {
        try {
            mediaPlayer?.pause()
            view!!.playButton.visibility = View.VISIBLE
            view!!.pauseButton.visibility = View.GONE
            paused = mediaPlayer != null
        } catch (e: Exception) {
            view!!.playButton.visibility = View.GONE
            view!!.pauseButton.visibility = View.VISIBLE
            logE(e)
        }
    }

    /**
     * Matches by reviewScript.id, not by object identity. For a list of three, a match at index 1
     * plays it with index 2 as next, and a match at index 2 gets a null next, which ends the
     * chain.
     */
    internal fun autoPlayToEnd(localReviewScript: LocalReviewScript) {
        val size = localReviewScriptList.size
        for (i in 0 until size) {
            if (localReviewScriptList[i].reviewScript.id == localReviewScript.reviewScript.id) {
                var nextReviewScript: LocalReviewScript? = null
                if (i + 1 < size) {
                    nextReviewScript = localReviewScriptList[i + 1]
                }
                play(localReviewScript, nextReviewScript)
            }
        }
    }

    private fun play(localReviewScript: LocalReviewScript, nextLocalReviewScript: LocalReviewScript?) {
        if (!paused) {
            var playDisposable: Disposable? = null
            // Runs on an io thread because the wait below can block for seconds; the old player is
            // stopped first so two never overlap.
            playDisposable = Observable.fromCallable {
                killMediaPlayer()

                // wait until the audio file is available
                while (localReviewScript.filePath == null) {
                    try {
                        // Polls every 1.5 s, so a file that appears after 4 s is picked up on the
                        // check at 4.5 s.
                        Thread.sleep(1500)
                    } catch (e: Exception) {
                        logE(e)
                        // Interrupted when the view is destroyed: nothing is played.
                        if (e is InterruptedException) return@fromCallable Unit
                    }
                }
                mediaPlayer = MediaPlayer.create(context!!, Uri.parse(localReviewScript.filePath))
                mediaPlayer?.setVolume(maxVolume, maxVolume)
                // Each completion starts the next script, so the whole list plays without further
                // taps.
                mediaPlayer?.setOnCompletionListener {
                    if (nextLocalReviewScript != null) {
                        autoPlayToEnd(nextLocalReviewScript)
                    } else {
                        try {
                            // Wrapped in try because the view may already be gone when playback
                            // ends.
                            view!!.recyclerView.scrollToPosition(0)
                        }
                        catch (e: Exception) {
                            logE(e)
                        }
                        adapter.cleanHighlight()
                        initPlayButton()
                    }
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Touch stays disabled from subscription until success or error, which blocks
                    // further taps while the player is prepared.
                    enableTouch(false)
                }
                .doOnTerminate{
                    enableTouch(true)
                }
                .subscribe({
                    // Runs on the main thread, where the buttons, highlight and scroll position
                    // can be changed.
                    mediaPlayer?.start()
                    view!!.playButton.visibility = View.GONE
                    view!!.pauseButton.visibility = View.VISIBLE
                    adapter.setItemHighlight(localReviewScript)

                    // scroll
                    try {
                        view!!.recyclerView.scrollToPosition(adapter.getItemPosition(localReviewScript))
                    } catch (e: Exception) {
                        logE(e)
                    }
                },{
                    // On failure, highlight and buttons go back to the idle state and the user
                    // sees a toast.
                    logE(it)
                    adapter.cleanHighlight()
                    initPlayButton()
                    val errorMessage = getString(R.string.review_start_play_audio_error)
                    toastLong(errorMessage)
                }, Action {
                    // The source emits once and completes, so the subscription is disposed here.
                    playDisposable?.dispose()
                }).also { disposables.add(it) }
        }
    }
    /**
     * Resumes the paused player from its current position; an IllegalStateException puts the play
     * button back.
     */
    private fun continueToPlay() {
        try {
            mediaPlayer?.start()
            view!!.playButton.visibility = View.GONE
            view!!.pauseButton.visibility = View.VISIBLE
        } catch (e: IllegalStateException) {
            view!!.playButton.visibility = View.VISIBLE
            view!!.pauseButton.visibility = View.GONE
            logE(e)
        }
    }

    /**
     * Errors from stop or release are only logged, so preparing the next player goes ahead anyway.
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
