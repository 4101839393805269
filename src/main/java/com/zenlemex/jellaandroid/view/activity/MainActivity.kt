/*
 * Serves as the home screen for the selected language, wiring its buttons to the language chooser,
 * settings, course list, video list and word screen. On creation it reads the stored language
 * model and draws the cover image and word button from it. It may then forward a notification
 * payload to a deeper screen and reload the language from the backend. The three fetch methods
 * share one pattern: the request runs on an I/O thread, results arrive on the main thread, and a
 * progress overlay blocks touch from subscription until the stream ends. Separately, the push
 * token is compared with the stored one and sent to the backend only when it has changed.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.ImitationStepTemporary
import com.zenlemex.jellaandroid.model.app.ReviewStepTemporary
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.zenlemex.jellaandroid.model.event.SighOutSucceeded
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Suppresses lint warnings about unused results from the Rx subscribe calls in this class.
 */
@SuppressLint("CheckResult")
class MainActivity : BaseActivity() {

    /**
     * Extra keys shared by the factory methods below and the intent checks in onCreate.
     */
    companion object {

        const val EXTRA_IMITATION_STEP_TEMPORARY = "EXTRA_IMITATION_STEP_TEMPORARY"
        const val EXTRA_REVIEW_STEP_TEMPORARY = "EXTRA_REVIEW_STEP_TEMPORARY"
        /**
         * Only the presence of this key is tested; its boolean value of true is never read back.
         */
        const val EXTRA_WORD_CHALLENGE_STEP = "EXTRA_WORD_CHALLENGE_STEP"

        /**
         * Holds a language identifier; when present, onCreate reloads that language's model from
         * the backend and stores it as the selected one.
         */
        const val EXTRA_RESET_LANGUAGE = "EXTRA_RESET_LANGUAGE"

        fun createIntent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            return intent
        }

        /**
         * Builds an intent that makes onCreate forward the imitation step to the chapter screen at
         * once and reload the given language.
         */
        fun createIntentFromPushImitation(
            context: Context,
            imitationStepTemporary: ImitationStepTemporary,
            language: String
        ): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(EXTRA_IMITATION_STEP_TEMPORARY, imitationStepTemporary)
            intent.putExtra(EXTRA_RESET_LANGUAGE, language)
            return intent
        }

        fun createIntentFromPushReview(
            context: Context,
            reviewStepTemporary: ReviewStepTemporary,
            language: String
        ): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(EXTRA_REVIEW_STEP_TEMPORARY, reviewStepTemporary)
            intent.putExtra(EXTRA_RESET_LANGUAGE, language)
            return intent
        }

        /**
         * No step object is passed for the word challenge; onCreate opens the word screen from the
         * key alone.
         */
        fun createIntentFromPushWordChallenge(
            context: Context,
            language: String
        ): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(EXTRA_WORD_CHALLENGE_STEP, true)
            intent.putExtra(EXTRA_RESET_LANGUAGE, language)
            return intent
        }
    }

    /**
     * Requires a selected language already stored, since each !! read throws if it is null. The
     * cover and word button are first drawn from the stored model, and fetchLanguage may redraw
     * them later when the backend answer arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Paired with the unregister in onDestroy so the sign-out event can close this screen.
        EventBus.getDefault().register(this)

        findViewById<ImageView>(R.id.appBarLanguageImageView).isEnabled = true
        findViewById<ImageView>(R.id.appBarLanguageImageView).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.appBarLanguageImageView).setOnClickListener {
            startActivity(ChooseLanguageActivity.createIntent(this))
            // Finishing here means back navigation from the language chooser does not return to a
            // home screen showing the previous language.
            finish()
        }

        findViewById<ImageView>(R.id.settingsImageView).setOnClickListener {
            startActivity(SettingsActivity.createIntent(this))
        }

        findViewById<LinearLayout>(R.id.courseButton).setOnClickListener {
            startActivity(ChooseCourseActivity.createIntent(this))
        }

        findViewById<LinearLayout>(R.id.youtubeButton).setOnClickListener {
            // The language is read at click time, so a model replaced by fetchLanguage is the one
            // used.
            fetchYoutubeVideos(appComponent().jellaSp().common.selectedLanguage!!)
        }

        findViewById<LinearLayout>(R.id.wordButton).setOnClickListener {
            fetchCoursesPaid(appComponent().jellaSp().common.selectedLanguage!!)
        }

        val language = appComponent().jellaSp().common.selectedLanguage!!
        setCoverImage(language)
        setWordButtonVisibility(language)

        // Only the first matching branch runs: an intent carrying both imitation and review extras
        // opens just the imitation chapter screen.
        when {
            intent.hasExtra(EXTRA_IMITATION_STEP_TEMPORARY) ->
                startActivity(ChooseChapterActivity.createIntentFromPushImitation(this, intent.getParcelableExtra(EXTRA_IMITATION_STEP_TEMPORARY)))
            intent.hasExtra(EXTRA_REVIEW_STEP_TEMPORARY) ->
                startActivity(ChooseChapterActivity.createIntentFromPushReview(this, intent.getParcelableExtra(EXTRA_REVIEW_STEP_TEMPORARY)))
            intent.hasExtra(EXTRA_WORD_CHALLENGE_STEP) ->
                startActivity(WordActivity.createIntentFromPushWordChallenge(this))
        }

        // Checked independently of the branch above, so a notification both forwards to the deeper
        // screen and reloads the language.
        if (intent.hasExtra(EXTRA_RESET_LANGUAGE)) {
            fetchLanguage(intent.getStringExtra(EXTRA_RESET_LANGUAGE))
        }

        // Runs on every creation, not only when the screen is opened from a notification.
        checkFcmToken()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: SighOutSucceeded) {
        // Closes this screen whenever a sign-out event is posted.
        finish()
    }

    private fun setWordButtonVisibility(languageModel: LanguageModel) {
        // GONE rather than INVISIBLE, so the hidden button also gives up its layout space.
        if (languageModel.hasWords) {
            findViewById<LinearLayout>(R.id.wordButton).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.wordButton).visibility = View.GONE
        }
    }

    private fun setCoverImage(languageModel: LanguageModel) {
        // A failed load shows the error drawable; the cover is requested at high priority and
        // cached on disk by Glide's automatic strategy.
        val requestOptions = RequestOptions()
                .error(R.drawable.ic_error)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(this)
                .load(languageModel.coverImage)
                .apply(requestOptions)
                .into(findViewById<ImageView>(R.id.coverImageView))
    }

    private fun fetchLanguage(language: String) {
        // Declared before assignment so the completion callback can dispose the subscription that
        // subscribe returns.
        var disposable: Disposable? = null
        disposable = appComponent().apiService().getLanguages(language)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE; enableTouch(false) }
                .doOnTerminate { findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE; enableTouch(true) }
                .subscribe({ languageModel ->
                    appComponent().jellaSp().common.selectedLanguage = languageModel
                    setWordButtonVisibility(languageModel)
                    setCoverImage(languageModel)
                }, { throwable ->
                    logE(throwable)
                    toastShort(throwable)
                    // A failed reload shows the error and closes the home screen.
                    finish()
                }, {
                    // Releases the subscription once the stream completes.
                    disposable?.dispose()
                })
    }

    private fun fetchYoutubeVideos(languageModel: LanguageModel) {
        var disposable: Disposable? = null
        disposable = appComponent().apiService().getYoutubeVideos(languageModel.language)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE; enableTouch(false) }
                .doOnTerminate { findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE; enableTouch(true) }
                .subscribe({ youtubeVideoList ->
                    startActivity(YoutubeVideoListActivity.createIntent(this, youtubeVideoList))
                }, { throwable ->
                    logE(throwable)
                    toastShort(throwable)
                    // Unlike the word button path, a failed video fetch also closes the home
                    // screen.
                    finish()
                }, {
                    disposable?.dispose()
                })
    }

    private fun fetchCoursesPaid(languageModel: LanguageModel) {
        var disposable: Disposable? = null
        disposable = appComponent().apiService().getCoursesPaid(languageModel.language)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE; enableTouch(false) }
                .doOnTerminate { findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE; enableTouch(true) }
                .subscribe({ coursePaidList ->
                    if (coursePaidList.size == 0) {
                        showShoppingDialog()
                    } else {
                        startActivity(WordActivity.createIntent(this))
                    }
                }, { throwable ->
                    logE(throwable)
                    // This error path only logs and shows a toast, leaving the screen open.
                    toastShort(throwable)
                }, {
                    disposable?.dispose()
                })
    }

    private fun showShoppingDialog() {
        // Builds the two dialog actions in display order: shopping first, cancel second.
        val alertItemList = ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>().apply {
            this.add(
                JellaAlertRecyclerViewAdapter.AlertItem(
                    this@MainActivity.getString(R.string.choose_chapter_course_shopping_dialog_action_shopping),
                    object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                        override fun onClick(view: View, position: Int) {
                            // Hands the shop address to whichever app handles ACTION_VIEW for it.
                            val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse("https://shop.example") }
                            this@MainActivity.startActivity(intent)
                        }
                    }
                )
            )
            this.add(
                JellaAlertRecyclerViewAdapter.AlertItem(
                    this@MainActivity.getString(R.string.choose_chapter_course_shopping_dialog_action_cancel),
                    object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                        // The cancel action runs no code of its own.
                        override fun onClick(view: View, position: Int) {
                        }
                    }
                )
            )
        }
        DialogJellaAlert(
            this,
            this.getString(R.string.choose_chapter_course_shopping_dialog_title),
            this.getString(R.string.choose_chapter_course_shopping_dialog_message),
            alertItemList
        ).show()
    }

    private fun checkFcmToken() {
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                    override fun onComplete(task: Task<InstanceIdResult>) {
                        // A failed token lookup is dropped silently; the next onCreate asks again.
                        if (!task.isSuccessful) {
                            return
                        }
                        val token = task.result?.token
                        token?.let {
                            // Only a changed token is sent: with stored token A, a new token B
                            // triggers postDevices, while A again does nothing. Because
                            // postDevices stores the token only on success, a failed post keeps
                            // the old value and the next onCreate retries.
                            if (it != appComponent().jellaSp().common.fcmToken) {
                                postDevices(it)
                            }
                        }
                    }
                })
    }

    // Registers the device with its new FCM token and stores the token once the backend accepts it
    private fun postDevices(token: String) {
        var disposable: Disposable? = null
        disposable = appComponent().apiService().postDevices(appComponent().deviceManager().getIMEI(), "android", "1.3.11", token)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    appComponent().jellaSp().common.fcmToken = token
                }, {
                    logE(it)
                }, {
                    disposable?.dispose()
                })

    }
}
