/*
 * Loads a word by id from the API, picks its "shadowing" test and shows it in a
 * WordImitationFragment, first as page 1 and later as page 2. The activity and the fragment talk
 * over the default EventBus. Video-ready events enable the fullscreen button, and that button
 * posts WordImitationFullscreen back. NextWordImitation and a page-1 video error both move to page
 * 2. CompleteWordImitationSection posts NextWord and closes the screen. Handlers that need
 * wordTest show an error toast and finish if it is still null, and the back key opens a confirm
 * dialog instead of closing at once.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.WordBase
import com.zenlemex.jellaandroid.model.backend.WordTest
import com.zenlemex.jellaandroid.model.event.CompleteWordImitationSection
import com.zenlemex.jellaandroid.model.event.NextWord
import com.zenlemex.jellaandroid.model.event.NextWordImitation
import com.zenlemex.jellaandroid.model.event.WordImitationFullscreen
import com.zenlemex.jellaandroid.model.event.WordImitationVideoError
import com.zenlemex.jellaandroid.model.event.WordImitationVideoReady
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert
import com.zenlemex.jellaandroid.view.fragment.WordImitationFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_word_imitation.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@SuppressLint("CheckResult")
class WordImitationActivity: BaseActivity() {

    companion object {
        private const val EXTRA_WORD_BASE = "EXTRA_WORD_BASE"

        /**
         * The WordBase travels as a Parcelable extra, which onCreate reads back under the same
         * key.
         */
        fun createIntent(context: Context, wordBase: WordBase): Intent {
            val intent = Intent(context, WordImitationActivity::class.java)
            intent.putExtra(EXTRA_WORD_BASE, wordBase)

            return intent
        }
    }

    /**
     * Stays null until fetchWord's success callback finds a test whose testType is "shadowing".
     */
    var wordTest: WordTest? = null

    /**
     * Assigned from the intent extra at the top of onCreate, before the title or fetchWord use it.
     */
    lateinit var wordBase: WordBase

    // region [ Lifecycle ]------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        wordBase = intent.getParcelableExtra(EXTRA_WORD_BASE)

        setContentView(R.layout.activity_word_imitation)

        appBarCloseImageView.setOnClickListener { _ ->
            onBackPressed()
        }

        appBarTitleTextView.text = wordBase.name

        // The fullscreen button stays hidden and disabled until the fragment reports
        // WordImitationVideoReady.
        appBarFullscreenImageView.visibility = View.INVISIBLE

        appBarFullscreenImageView.isEnabled = false
        appBarFullscreenImageView.setOnClickListener { _ ->
            EventBus.getDefault().post(WordImitationFullscreen())
        }

        // The request runs on the io scheduler and its results are delivered to the main thread.
        // Registering on the bus below therefore finishes before any fragment exists that could
        // post events.
        fetchWord(wordBase) // --> setupFragment

        // This activity is registered to the event bus as an EventBus subscriber with the tag @Subscribe.
        // A subscription remains active until the following 'unregister' method is called.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Unregister from the events on the event bus.
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    // endregion

    // region [ Setup ]----------------------------------------------------------------------------

    fun setupFragment(wordBase: WordBase, wordTest: WordTest, page: Int) {
        // commitAllowingStateLoss lets the replace go through even if the result arrives after the
        // state was saved, at the cost of the transaction not being restored.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, WordImitationFragment.newInstance(wordBase, wordTest, page))
                .commitAllowingStateLoss()
    }

    // endregion

    // region [ Events ]---------------------------------------------------------------------------

    @Subscribe
    fun onEvent(event: NextWordImitation) {
        // The new page's video has not reported ready yet, so the button is reset until
        // WordImitationVideoReady arrives again.
        appBarFullscreenImageView.visibility = View.INVISIBLE
        appBarFullscreenImageView.isEnabled = false

        wordTest?.let {
            setupFragment(wordBase, it, 2)
        } ?: run {
            // Error
            toastLong(R.string.word_imitation_error)
            finish()
        }
    }

    @Subscribe
    fun onEvent(event: WordImitationVideoReady) {
        appBarFullscreenImageView.visibility = View.VISIBLE
        appBarFullscreenImageView.isEnabled = true
    }

    @Subscribe
    fun onEvent(event: CompleteWordImitationSection) {
        EventBus.getDefault().post(NextWord(wordBase))
        finish()
    }

    @Subscribe
    fun onEvent(event: WordImitationVideoError) {
        // If page 1's video fails, the screen skips to page 2. If page 2 fails, it closes. Any
        // other page value is ignored.
        when (event.page) {
            1 -> {
                wordTest?.let {
                    setupFragment(wordBase, it, 2)
                } ?: run {
                    // Error
                    toastLong(R.string.word_imitation_error)
                    finish()
                }
            }
            2 -> finish()
        }
    }

    // endregion

    // region [ Network ]---------------------------------------------------------------------------

    private fun fetchWord(wordBase: WordBase) {
        var disposable: Disposable? = null
        disposable = appComponent().apiService().getWord(wordBase.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The progress overlay and disabled touch cover the request, and doOnTerminate
                    // undoes both on success or error.
                    progressView.visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    progressView.visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe({ word ->
                    // Retrieve the wordTest with the 'shadowing' testType.
                    for (test in word.wordTests) {
                        if (test.testType == "shadowing") {
                            wordTest = test
                        }
                    }

                    wordTest?.let {
                        setupFragment(wordBase, it, 1)
                    } ?: run {
                        // Error
                        toastLong(R.string.word_imitation_error)
                        finish()
                    }
                }, { err ->
                    logE(err)
                    toastShort(err)
                    finish()
                }, {
                    // The completion callback disposes this subscription. The same Disposable is
                    // also added to the activity's disposables.
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }

    // endregion

    // region [ Exit Dialog ]----------------------------------------------------------------------

    override fun onBackPressed() {
        // Back never closes the screen directly. Only the dialog's exit action calls finish.
        showExitDialog()
    }

    private fun showExitDialog() {
        val actionList = ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>()
        // Actions are shown in list order: exit first, then cancel, whose listener does nothing.
        actionList.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.word_imitation_exit_dialog_action_exit), object: JellaAlertRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int) {
                finish()
            }
        }))
        actionList.add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.word_imitation_exit_dialog_action_cancel), object: JellaAlertRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int) {
                // Do nothing.
            }
        }))

        DialogJellaAlert(this, getString(R.string.word_imitation_exit_dialog_title),
                getString(R.string.word_imitation_exit_dialog_message), actionList).show()
    }

    // endregion
}
