/*
 * Shows how many words the user just learned next to the learned total the server reports for the
 * selected language. The learned words arrive as a parcelable list in the launch intent, built by
 * createIntent. onCreate fills the app bar and starts one fetch that covers the screen with a
 * progress view and blocks touch until it ends. A result fills both counters and is posted as
 * UpdateLearnWords on the default EventBus. A failure closes the screen.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.zenlemex.jellaandroid.model.backend.WordBase
import com.zenlemex.jellaandroid.model.event.UpdateLearnWords

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

@SuppressLint("CheckResult")
class LearnAnalyticsActivity : BaseActivity() {

    companion object {
        private const val EXTRA_LEARNED_WORD_ARRAY = "EXTRA_LEARNED_WORD_ARRAY"

        fun createIntent(context: Context, learnedWordArray: ArrayList<WordBase>): Intent {
            val intent = Intent(context, LearnAnalyticsActivity::class.java)
            intent.putParcelableArrayListExtra(EXTRA_LEARNED_WORD_ARRAY, learnedWordArray)
            return intent
        }
    }

    /**
     * Set once in onCreate from the intent extra, and read only for its size.
     */
    lateinit var learnedWordArray: ArrayList<WordBase>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        learnedWordArray = intent.getParcelableArrayListExtra(EXTRA_LEARNED_WORD_ARRAY)

        setContentView(R.layout.activity_learn_analytics)

        // INVISIBLE hides the back arrow but keeps its space, so the title stays where it is.
        findViewById<ImageView>(R.id.appBarBackImageView).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.appBarTitleTextView).text = getString(R.string.learn_analytics_title)

        fetchLearnedWordProgress(appComponent().jellaSp().common.getSelectedLanguage())
        findViewById<MaterialButton>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }
    }

    private fun fetchLearnedWordProgress(languageModel: LanguageModel) {
        var disposable: Disposable? = null

        // Requests run on the io scheduler and results are delivered on the main thread, so the
        // callbacks below can touch views.
        disposable = appComponent()
                .apiService()
                .getLearnedWordProgress(languageModel.language)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe({
                    // The current count is the size of the list this screen was launched with (for
                    // example 12 words), not a value from the response.
                    findViewById<TextView>(R.id.currentCountTextView).text = learnedWordArray.size.toString()
                    findViewById<TextView>(R.id.totalCountTextView).text = it.learnedCount.toString()
                    EventBus.getDefault().post(UpdateLearnWords(it))
                }, {
                    // doOnTerminate has already hidden the progress view and restored touch before
                    // this runs. The screen then closes because it has nothing to show.
                    logE(it)
                    toastShort(it)
                    finish()
                }, {
                    // The lambda captures the variable, which is assigned when subscribe returns.
                    // Completion is posted to the main thread after that, so the variable is set
                    // by then.
                    disposable?.dispose()
                })
    }
}
