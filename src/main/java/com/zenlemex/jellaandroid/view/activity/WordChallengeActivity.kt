/*
 * Runs one word-challenge session by fetching the word tests and a completion status together,
 * then showing one test at a time in a single fragment container: learned-word tests first, then
 * new-word tests. The fragments drive it through EventBus: WordChallengeNextWord moves
 * currentPageCount forward, and the imitation and card events swap views for the same new word.
 * Once the count runs past both lists, it either finishes at once or posts completion and opens
 * the reward screen. wordChallenges and originChallengeDone are assigned only when the fetch
 * succeeds, so every handler and setup method assumes that has happened.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.RewardType
import com.zenlemex.jellaandroid.model.backend.ChallengeDone
import com.zenlemex.jellaandroid.model.backend.WordChallenges
import com.zenlemex.jellaandroid.model.event.BackToWordChallengeCard
import com.zenlemex.jellaandroid.model.event.SetWordChallengeImitationPage
import com.zenlemex.jellaandroid.model.event.WordChallengeNextWord
import com.zenlemex.jellaandroid.model.event.WordChallengePageBackPressed
import com.zenlemex.jellaandroid.view.fragment.WordChallengeCardFragment
import com.zenlemex.jellaandroid.view.fragment.WordChallengeImitationFragment
import com.zenlemex.jellaandroid.view.fragment.WordChallengeLearnedFragment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_word_challenge.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@SuppressLint("CheckResult")
class WordChallengeActivity: BaseActivity() {

    companion object {
        fun createIntent(context: Context) = Intent(context, WordChallengeActivity::class.java)
    }

    /**
     * Holds both zipped responses so the subscriber gets them in a single emission.
     */
    private data class TemporaryContainer(val wordChallenges: WordChallenges, val challengeDone: ChallengeDone)

    private lateinit var wordChallenges: WordChallenges
    private lateinit var originChallengeDone: ChallengeDone
    /**
     * Zero-based position across learned tests followed by new tests; values at or above the
     * learned count index into newWordTests after subtracting that count.
     */
    var currentPageCount = 0


    /*
    Lifecycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_word_challenge)

        fetchWordChallengesAndGetOriginChallengesDone()

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so no event reaches this activity after it is torn
        // down, matching the register in onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    /*
    Fetch and post word challenges
     */

    private fun fetchWordChallengesAndGetOriginChallengesDone() {
        val language = appComponent().jellaSp().common.selectedLanguage.language
        var disposable: Disposable? = null
        // zip emits only after both requests have emitted, so the container always carries both
        // results; an error in either goes to the error callback, which finishes the activity.
        disposable = Observable.zip(
            appComponent().apiService().getWordChallenges(language),
            appComponent().apiService().postWordChallengesDone(language),
            BiFunction<WordChallenges, ChallengeDone, TemporaryContainer> {
                    wordChallenges: WordChallenges, challengeDone: ChallengeDone ->
                TemporaryContainer(wordChallenges, challengeDone)
            })
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The spinner shows and touches are blocked while the requests run; doOnTerminate
                // undoes this on both success and error.
                progressView.visibility = View.VISIBLE
                enableTouch(false)
            }
            .doOnTerminate {
                progressView.visibility = View.GONE
                enableTouch(true)
            }
            .subscribe({
                wordChallenges = it.wordChallenges
                originChallengeDone = it.challengeDone

                // Setup counter
                wordCountProgressBar.max = (wordChallenges.learnedWordTests.size + wordChallenges.newWordTests.size)
                wordCountProgressBar.progress = 1

                // Display fragment
                if (wordChallenges.learnedWordTests.size > 0) {
                    setupLearnedFragment()
                } else if (wordChallenges.newWordTests.size > 0) {
                    setupCardFragment()
                } else {
                    toastShort(R.string.word_challenge_error)
                    finish()
                }
            }, {
                logE(it)
                toastShort(it)
                finish()
            }, {
                // disposable is assigned when subscribe returns, so by the time completion runs it
                // refers to this subscription.
                disposable?.dispose()
            })
    }

    private fun postWordChallengesDone() {
        val language = appComponent().jellaSp().common.selectedLanguage.language
        var disposable: Disposable? = null
        disposable = appComponent().apiService().postWordChallengesDone(language)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                progressView.visibility = View.VISIBLE
                enableTouch(false)
            }
            .doOnTerminate {
                progressView.visibility = View.GONE
                enableTouch(true)
            }
            .subscribe({
                if (it.done) {
                    // The reward screen gets the completion response itself, and this activity
                    // finishes whether or not the reward is shown.
                    startActivity(RewardActivity.createIntent(this, RewardType.WordChallenge, it))
                } else {
                    toastShort(R.string.word_challenge_undone)
                }
                finish()
            }, {
                logE(it)
                toastShort(it)
                finish()
            }, {
                disposable?.dispose()
            })
    }






    /*
    Event handler
     */

    @Subscribe
    fun onEvent(event: WordChallengeNextWord) {
        // Trace with 2 learned and 1 new: count 1 shows learned[1], count 2 shows new[0], and
        // count 3 passes both lists and ends the session.
        wordCountProgressBar.progress = wordCountProgressBar.progress + 1
        currentPageCount++

        val learnedSize = wordChallenges.learnedWordTests.size
        val newSize = wordChallenges.newWordTests.size
        if (currentPageCount < learnedSize && learnedSize > 0) {
            setupLearnedFragment()
        } else if (currentPageCount < learnedSize + newSize && newSize > 0) {
            setupCardFragment()
        } else {
            // If the status fetched at the start already said done, nothing is posted and the
            // session just closes.
            if (originChallengeDone.done) {
                toastShort(R.string.word_challenge_done)
                finish()
            } else {
                postWordChallengesDone()
            }
        }
    }

    @Subscribe
    fun onEvent(event: SetWordChallengeImitationPage) {
        setupImitationFragment(event.page)
    }

    @Subscribe
    fun onEvent(event: BackToWordChallengeCard) {
        setupCardFragment()
    }


    /*
    Fragments
     */

    override fun onBackPressed() {
        // Back is not handled here; the fragment on screen receives the event and decides what to
        // do.
        EventBus.getDefault().post(WordChallengePageBackPressed())
    }

    fun setupLearnedFragment() {
        val currentPage = wordChallenges.learnedWordTests[currentPageCount]
        val fragment = WordChallengeLearnedFragment.newInstance(currentPage)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentPageContainer, fragment).commit()
    }

    fun setupCardFragment() {
        // Converts the combined count into a newWordTests index, e.g. count 3 with 2 learned tests
        // gives newWordTests[1].
        val currentPage = wordChallenges.newWordTests[currentPageCount - wordChallenges.learnedWordTests.size]
        val fragment = WordChallengeCardFragment.newInstance(currentPage)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentPageContainer, fragment).commit()
    }

    fun setupImitationFragment(page: Int) {
        // Uses the same new-word test as the card view and passes the page it asked for.
        val currentPage = wordChallenges.newWordTests[currentPageCount - wordChallenges.learnedWordTests.size]
        val fragment = WordChallengeImitationFragment.newInstance(currentPage, page)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentPageContainer, fragment).commit()
    }
}
