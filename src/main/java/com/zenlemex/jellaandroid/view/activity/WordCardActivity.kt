/*
 * Shows a swipeable deck of word cards for a set of course ids, a learn status and an optional
 * tag. Words are loaded from the API in pages of PER_PAGE and appended to the pager adapter, and
 * landing on the last loaded card requests the next page. NextWord events record a word as
 * learned, then either advance one card, re-sort the unlearned words, or open the analytics screen
 * once all loaded words are learned. PlayWordAudio events replace the one shared MediaPlayer,
 * which is released on stop. EventBus registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.LearnStatus
import com.zenlemex.jellaandroid.model.backend.Tag
import com.zenlemex.jellaandroid.model.backend.WordBase
import com.zenlemex.jellaandroid.model.event.NextWord
import com.zenlemex.jellaandroid.model.event.PlayWordAudio
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter.AlertItem
import com.zenlemex.jellaandroid.view.adapter.WordCardFragmentPagerAdapter
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_word_card.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@SuppressLint("CheckResult")
class WordCardActivity : BaseActivity() {

    companion object {
        private const val EXTRA_COURSE_IDS = "EXTRA_COURSE_IDS"
        private const val EXTRA_LEARN_STATUS = "EXTRA_LEARN_STATUS"
        private const val EXTRA_TAG = "EXTRA_TAG"

        /**
         * The learn status is passed as its enum name and read back with valueOf in onCreate; a
         * null tag adds no extra, so the hasExtra check in onCreate leaves tag null.
         */
        fun createIntent(context: Context,
                         learnStatus: LearnStatus,
                         courseIdsArray: ArrayList<Int>,
                         tag: Tag?): Intent {
            val intent = Intent(context, WordCardActivity::class.java)
            intent.putExtra(EXTRA_LEARN_STATUS, learnStatus.name)
            intent.putIntegerArrayListExtra(EXTRA_COURSE_IDS, courseIdsArray)
            if (tag != null) {
                intent.putExtra(EXTRA_TAG, tag)
            }
            return intent
        }
    }

    lateinit var learnStatus: LearnStatus
    lateinit var courseIdsArray: ArrayList<Int>

    var tag: Tag? = null
    var mediaPlayer: MediaPlayer? = null

    lateinit var wordCardFragmentPagerAdapter: WordCardFragmentPagerAdapter
    lateinit var learnedWordArray: ArrayList<WordBase>

    /**
     * Used both as the API page size and as offscreenPageLimit, so up to 30 card fragments on each
     * side of the current one stay alive.
     */
    val PER_PAGE = 30
    /**
     * The page number of the last request; it starts at 1 and is incremented before each follow-up
     * fetch.
     */
    var currentApiPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        learnedWordArray = arrayListOf()

        val learnStatusExtra = intent.getStringExtra(EXTRA_LEARN_STATUS)
        // valueOf throws if the extra is missing or is not a constant name, so the activity must
        // be started through createIntent.
        learnStatus = LearnStatus.valueOf(learnStatusExtra)
        courseIdsArray = intent.getIntegerArrayListExtra(EXTRA_COURSE_IDS)
        if (intent.hasExtra(EXTRA_TAG)) {
            tag = intent.getParcelableExtra(EXTRA_TAG)
        }

        setContentView(R.layout.activity_word_card)

        appBarTitleTextView.text = ""

        appBarCloseImageView.setOnClickListener {
            onBackPressed()
        }

        viewPager.offscreenPageLimit = PER_PAGE
        // The adapter starts empty and is filled only by fetchWords, so count is 0 until the first
        // response arrives.
        wordCardFragmentPagerAdapter = WordCardFragmentPagerAdapter(supportFragmentManager, arrayListOf())
        viewPager.adapter = wordCardFragmentPagerAdapter

        fetchWords(
            courseIds = courseIdsArray,
            tag = tag,
            learnStatus = learnStatus,
            perPage = PER_PAGE,
            page = currentApiPage,
            isFirstLoad = true)


        nextButton.setOnClickListener {
            // Opens the imitation screen for whichever word is on the card currently shown.
            val wordBase = wordCardFragmentPagerAdapter.getWordBaseItem(viewPager.currentItem)
            startActivity(WordImitationActivity.createIntent(this, wordBase))
        }
        leftButton.setOnClickListener { viewPager.currentItem = viewPager.currentItem - 1 }
        rightButton.setOnClickListener { viewPager.currentItem = viewPager.currentItem + 1 }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // With 30 cards loaded, selecting index 29 raises currentApiPage from 1 to 2 and
                // appends the next 30 words behind the current card.
                if (position == wordCardFragmentPagerAdapter.count - 1) {
                    currentApiPage += 1
                    fetchWords(
                        courseIds = courseIdsArray,
                        tag = tag,
                        learnStatus = learnStatus,
                        perPage = PER_PAGE,
                        page = currentApiPage,
                        isFirstLoad = false)
                }
                enableLeftRightButton(position)
            }
        })

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        appComponent().fileManager().removeWordCardFiles()
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        killMediaPlayer()
    }

    @Subscribe
    fun onEvent(event: NextWord) {
        learnedWordArray.add(event.wordBase)

        val currItemIndex = viewPager.currentItem
        // Word cards are only advanced here, except on the last loaded card, where the learned
        // count decides what happens next.
        if (currItemIndex == wordCardFragmentPagerAdapter.count - 1) {
            // The check compares counts, not identities: with 5 cards and 3 learned, 5 > 3, so the
            // 2 unlearned words go to reSortItems and the pager jumps to the index it returns.
            if (wordCardFragmentPagerAdapter.count > learnedWordArray.size) {
                // fix page index
                val notLearnedWordArray = getNotLearnWordsArray()
                val itemIndex = wordCardFragmentPagerAdapter.reSortItems(notLearnedWordArray)
                viewPager.currentItem = itemIndex

            } else {
                // all learned
                startActivity(LearnAnalyticsActivity.createIntent(this, learnedWordArray))
                finish()
            }

        } else {
            // On any card but the last, the deck simply moves one card forward.
            viewPager.currentItem = viewPager.currentItem + 1
        }
    }

    @Subscribe
    fun onEvent(event: PlayWordAudio) {
        // Only one player exists at a time; the previous one is stopped and released before a new
        // one is created for the event's file path.
        killMediaPlayer()
        mediaPlayer = MediaPlayer.create(this, Uri.parse(event.filePath))
        mediaPlayer?.setOnPreparedListener { it.start() }
        mediaPlayer?.setOnCompletionListener { killMediaPlayer() }
    }

    private fun killMediaPlayer() {
        // mediaPlayer is not set to null after release, so a later call (for example onStop after
        // playback completed) reaches stop() on a released player; the catch logs that exception
        // instead of crashing.
        try {
            mediaPlayer?.stop()
            mediaPlayer?.release()
        } catch (e: Exception) {
            logE(e)
        }
    }

    /**
     * A single card hides both arrows; the first card hides only the left one; the last card hides
     * only the right one; any other card shows both. Because the count check comes first, one card
     * at position 0 hides both.
     */
    private fun enableLeftRightButton(position: Int) {
        if (wordCardFragmentPagerAdapter.count == 1) {
            leftButton.isEnabled = false
            leftButton.visibility = View.INVISIBLE
            rightButton.isEnabled = false
            rightButton.visibility = View.INVISIBLE

        } else if (position == 0) {
            leftButton.isEnabled = false
            leftButton.visibility = View.INVISIBLE

            rightButton.isEnabled = true
            rightButton.visibility = View.VISIBLE

        } else if (position == wordCardFragmentPagerAdapter.count - 1) {
            leftButton.isEnabled = true
            leftButton.visibility = View.VISIBLE

            rightButton.isEnabled = false
            rightButton.visibility = View.INVISIBLE

        } else {
            leftButton.isEnabled = true
            leftButton.visibility = View.VISIBLE

            rightButton.isEnabled = true
            rightButton.visibility = View.VISIBLE
        }
    }

    /**
     * Course and tag ids are sent in ArrayList.toString form, for example "[3, 7]", and an absent
     * tag is sent as "[]".
     */
    private fun fetchWords(courseIds: ArrayList<Int>,
                           tag: Tag?,
                           learnStatus: LearnStatus,
                           perPage: Int?,
                           page: Int?,
                           isFirstLoad: Boolean) {
        val tagIdsArray = arrayListOf<Int>()
        if (tag != null) {
            tagIdsArray.add(tag.id)
        }
        var disposable: Disposable? = null
        disposable = appComponent().apiService()
            .postWords(
                courseIds = courseIds.toString(),
                tagIds = tagIdsArray.toString(),
                learnStatus = learnStatus.name,
                perPage = perPage,
                page = page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // While a request is running the progress view is shown and touch is blocked;
                // doOnTerminate restores both on success or on error.
                progressView.visibility = View.VISIBLE
                enableTouch(false)
            }
            .doOnTerminate {
                progressView.visibility = View.GONE
                enableTouch(true)
            }
            .subscribe({
                // Only an empty first page closes the screen; an empty later page adds nothing and
                // leaves the deck as it is.
                if (it.size == 0 && isFirstLoad) {
                    toastShort(R.string.word_card_error)
                    finish()

                } else {
                    wordCardFragmentPagerAdapter.addItems(it)
                    // Buttons are recomputed because count changed; after the first load, count
                    // goes from 0 to 30 at position 0, which shows the right arrow.
                    enableLeftRightButton(viewPager.currentItem)
                }

            }, {
                // Any request error shows a toast and finishes the activity, even when it happens
                // on a later page.
                logE(it)
                toastShort(it)
                finish()

            }, {
                // Completion disposes this subscription, and it is also added to disposables so it
                // can be cleared with the others.
                disposable?.dispose()
            }).also { disposables.add(it) }
    }

    /**
     * Back never closes the screen directly; it always goes through the exit confirmation dialog.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    private fun showExitDialog() {
        val items = arrayListOf<AlertItem>()

        items.add(AlertItem(
            getString(R.string.word_card_exit_dialog_action_exit),
            object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                override fun onClick(v: View, position: Int) {
                    // In not_learned mode, exiting after at least one word was learned opens the
                    // analytics screen first; other statuses just finish.
                    if (LearnStatus.not_learned == learnStatus) {
                        if (learnedWordArray.size > 0) {
                            startActivity(LearnAnalyticsActivity.createIntent(this@WordCardActivity, learnedWordArray))
                        }
                        finish()
                    } else {
                        finish()
                    }
                }
            }))

        items.add(AlertItem(
            getString(R.string.word_card_exit_dialog_action_cancel),
            object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                override fun onClick(v: View, position: Int) {
                }
            }))

        DialogJellaAlert(
            context = this,
            title = getString(R.string.word_card_exit_dialog_title),
            message = getString(R.string.word_card_exit_dialog_message),
            items = items)
            .show()
    }

    /**
     * Keeps the adapter's order and filters with contains, so words count as learned by WordBase
     * equality, not by position.
     */
    private fun getNotLearnWordsArray(): ArrayList<WordBase> {
        val notLearnedWordArray = arrayListOf<WordBase>()
        for (wordBase in wordCardFragmentPagerAdapter.getItems()) {
            if (!learnedWordArray.contains(wordBase)) {
                notLearnedWordArray.add(wordBase)
            }
        }

        return notLearnedWordArray
    }

}
