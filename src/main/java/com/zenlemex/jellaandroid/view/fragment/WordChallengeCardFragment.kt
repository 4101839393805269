/*
 * Shows one word card for a challenge test. `onCreateView` reads the `ChallengeTest` from the
 * fragment arguments. `onViewCreated` then wires the views, starts the word request and registers
 * on the default EventBus. When the response arrives, it fills the card text and tag chips, and
 * turns on audio playback if the word has a clip. The close icon and the
 * `WordChallengePageBackPressed` event both open the same exit dialog. `onDestroyView` undoes the
 * EventBus registration and releases any `MediaPlayer`, so the two lifecycle methods must stay
 * paired.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.ChallengeTest
import com.zenlemex.jellaandroid.model.event.SetWordChallengeImitationPage
import com.zenlemex.jellaandroid.model.event.WordChallengePageBackPressed
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter.AlertItem
import com.zenlemex.jellaandroid.view.adapter.WordCardTagRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@SuppressLint("CheckResult")
class WordChallengeCardFragment : BaseFragment() {

    private val maxVolume = 1.0f
    /**
     * Holds the player for the clip that is playing, or null before any clip has been requested.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Assigned in `onCreateView`; reading it earlier throws an uninitialized-property exception.
     */
    private lateinit var challengeTest: ChallengeTest
    private lateinit var adapter: WordCardTagRecyclerViewAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The `!!` throws if the fragment was built without the argument, so create it through
        // `newInstance`.
        challengeTest = arguments?.getParcelable<ChallengeTest>(EXTRA_CHALLENGE_TEST)!!
        return inflater.inflate(R.layout.fragment_word_challenge_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.appBarTitleTextView).setText(R.string.word_challenge_card_title)
        requireView().findViewById<TextView>(R.id.appBarTitleTextView).setTextColor(ContextCompat.getColor(context!!, R.color.word_challenge_card_title))

        requireView().findViewById<ImageView>(R.id.appBarCloseImageView).setOnClickListener {
            showExitDialog()
        }

        // The tip stays hidden unless the fetched word carries an audio value.
        requireView().findViewById<TextView>(R.id.tipsTextView).visibility = View.INVISIBLE

        // Tags wrap into rows like chips, and each row is centred by the gravity resolver.
        val layoutManager = ChipsLayoutManager.newBuilder(context!!)
            .setChildGravity(Gravity.TOP)
            .setScrollingEnabled(true)
            .setGravityResolver { Gravity.CENTER }
            .build()

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // Starts empty; `fetchWord` replaces its items through `resetItem` once the word arrives.
        adapter = WordCardTagRecyclerViewAdapter(context!!, ArrayList())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        requireView().findViewById<MaterialButton>(R.id.startButton).setOnClickListener {
            // This fragment only posts the request to change page; it has no subscriber for this
            // event type itself.
            EventBus.getDefault().post(SetWordChallengeImitationPage(1))
        }

        fetchWord(challengeTest)

        // Registering here is paired with the unregister in `onDestroyView`.
        EventBus.getDefault().register(this)
    }

    /**
     * Routes a back press from the host into the same dialog the close icon opens.
     */
    @Subscribe
    fun onEvent(event: WordChallengePageBackPressed) {
        showExitDialog()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        // Stops and releases any clip so audio does not outlive the view.
        killMediaPlayer()
        super.onDestroyView()
    }

    private fun fetchWord(challengeTest: ChallengeTest) {
        // Declared before assignment so the completion lambda can refer to the subscription and
        // dispose it.
        var disposable: Disposable? = null
        disposable = appComponent().apiService().getWord(challengeTest.challengeWord.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // While the request runs, the progress overlay is shown and touch is blocked;
                // `doOnTerminate` restores both on success or error.
                requireView().findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE
                enableTouch(false)
            }.doOnTerminate {
                requireView().findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE
                enableTouch(true)
            }.subscribe({ word ->
                requireView().findViewById<AppCompatTextView>(R.id.wordNameTextView).text = word.name
                requireView().findViewById<AppCompatTextView>(R.id.wordMeaningTextView).text = word.meaning
                // A null description leaves whatever text the layout already has.
                word.description?.let {
                    requireView().findViewById<TextView>(R.id.wordDescriptionTextView).text = it
                }
                // Only words with audio get the tip and a click listener on the card; otherwise
                // tapping the card does nothing here.
                word.audio?.let { audio ->
                    requireView().findViewById<TextView>(R.id.tipsTextView).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.cardButton).setOnClickListener {
                        playWordAudio(audio)
                    }
                }
                adapter.resetItem(word.tags)
            }, {
                // On failure the card keeps its layout defaults, and the error is logged and shown
                // as a toast.
                logE(it)
                toastShort(it)
            }, {
                disposable?.dispose()
            }).also { disposables.add(it) }
    }


    /**
     * Errors from `stop` or `release` are logged instead of propagating, so playback and teardown
     * carry on.
     */
    private fun killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer!!.stop()
                mediaPlayer!!.release()
            } catch (e: Exception) {
                logE(e)
            }


        }
    }

    fun playWordAudio(audio: String) {
        try {
            // Releases any earlier clip first, so this field only ever tracks one player.
            killMediaPlayer()
            // `MediaPlayer.create` returns null when the source cannot be opened, and the safe
            // calls below then do nothing.
            mediaPlayer = MediaPlayer.create(context!!, Uri.parse(audio))
            mediaPlayer?.setVolume(maxVolume, maxVolume)
            mediaPlayer?.setOnPreparedListener {
                it.start()
            }
            // Releases the player as soon as the clip finishes.
            mediaPlayer?.setOnCompletionListener {
                killMediaPlayer()
            }
        } catch (e: Exception) {
            // Any exception during setup shows a generic error toast rather than crashing.
            toastShort(getString(R.string.error))
        }
    }

    /**
     * Builds a two-option alert: exit finishes the host activity, and cancel has an empty
     * listener.
     */
    private fun showExitDialog() {
        val alertOptions: ArrayList<AlertItem> = ArrayList()
        alertOptions.add(AlertItem(getString(R.string.word_challenge_exit_dialog_action_exit), object : JellaAlertRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int) {
                activity?.finish()
            }
        }))
        alertOptions.add(AlertItem(getString(R.string.word_challenge_exit_dialog_action_cancel), object : JellaAlertRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int) {}
        }))
        // The `!!` throws if the fragment is no longer attached to an activity.
        activity!!.let {
            DialogJellaAlert(it,
                getString(R.string.word_challenge_exit_dialog_title),
                null,
                alertOptions)
                .show()
        }
    }

    companion object {
        private const val EXTRA_CHALLENGE_TEST = "EXTRA_CHALLENGE_TEST"

        /**
         * Stores the test under the key that `onCreateView` reads; fragment arguments survive
         * recreation, unlike constructor parameters.
         */
        fun newInstance(challengeTest: ChallengeTest): WordChallengeCardFragment {
            val fragment = WordChallengeCardFragment()
            val args = Bundle()
            args.putParcelable(EXTRA_CHALLENGE_TEST, challengeTest)
            fragment.arguments = args
            return fragment
        }
    }
}
