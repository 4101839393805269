/*
 * Shows the tags of one tag type for the chosen courses as a list, and opens WordCardActivity for
 * a tapped tag. Callers build the launch intent with createIntent, and onCreate reads those extras
 * back into the lateinit fields. onCreate then sets the title for the tag type, attaches an
 * adapter that starts empty, and calls fetchTags. fetchTags posts the type and course ids to the
 * API off the main thread and hands the returned tags to the adapter. It shows a progress view and
 * turns touch off while the request is in flight.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.LearnStatus
import com.zenlemex.jellaandroid.model.app.TagType
import com.zenlemex.jellaandroid.model.backend.Tag
import com.zenlemex.jellaandroid.view.adapter.JellaDividerItemDecoration
import com.zenlemex.jellaandroid.view.adapter.WordTagRecyclerViewAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Silences the lint warning about ignored Rx return values; the Disposable from fetchTags is kept
 * through also instead.
 */
@SuppressLint("CheckResult")
class WordTagsActivity : BaseActivity() {

    companion object {
        private const val EXTRA_LEARN_STATUS = "EXTRA_LEARN_STATUS"
        private const val EXTRA_COURSE_IDS = "EXTRA_COURSE_IDS"
        private const val EXTRA_TAG_TYPE = "EXTRA_TAG_TYPE"

        /**
         * Enums travel as their name strings so that onCreate can restore them with valueOf; a
         * name that matches no constant makes valueOf throw IllegalArgumentException.
         */
        fun createIntent(context: Context, learnStatus: LearnStatus, courseIdsArray: ArrayList<Int>, tagType: TagType): Intent {
            return Intent(context, WordTagsActivity::class.java).apply {
                putExtra(EXTRA_LEARN_STATUS, learnStatus.name)
                putIntegerArrayListExtra(EXTRA_COURSE_IDS, courseIdsArray)
                putExtra(EXTRA_TAG_TYPE, tagType.name)
            }
        }
    }

    /**
     * All four lateinit fields are assigned in onCreate before any use; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var learnStatus: LearnStatus
    lateinit var courseIdsArray: ArrayList<Int>
    lateinit var tagType: TagType
    lateinit var adapter: WordTagRecyclerViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize variables
        learnStatus = LearnStatus.valueOf(intent.getStringExtra(EXTRA_LEARN_STATUS))
        courseIdsArray = intent.getIntegerArrayListExtra(EXTRA_COURSE_IDS)
        // Expects the extras written by createIntent, so the stored names round-trip back to the
        // same constants.
        tagType = TagType.valueOf(intent.getStringExtra(EXTRA_TAG_TYPE))

        // Set layout
        setContentView(R.layout.activity_word_tags)

        // Set app bar
        findViewById<ImageView>(R.id.appBarBackImageView).setOnClickListener { onBackPressed() }
        // Only the app bar title depends on tagType here; the same value is also sent to the API
        // in fetchTags.
        when (tagType) {
            TagType.ch -> findViewById<TextView>(R.id.appBarTitleTextView).apply {
                text = getString(R.string.word_adapter_type_ch)
            }
            TagType.topic -> findViewById<TextView>(R.id.appBarTitleTextView).apply {
                text = getString(R.string.word_adapter_type_topic)
            }
            TagType.alphabet -> findViewById<TextView>(R.id.appBarTitleTextView).apply {
                text = getString(R.string.word_adapter_type_alphabet)
            }
            TagType.character -> findViewById<TextView>(R.id.appBarTitleTextView).apply {
                text = getString(R.string.word_adapter_type_character)
            }
            TagType.part_of_speech -> findViewById<TextView>(R.id.appBarTitleTextView).apply {
                text = getString(R.string.word_adapter_type_part_of_speech)
            }
        }

        // Set recycler view
        val context: Context = this
        // Each tap passes the screen's learnStatus and course ids on with the tapped Tag, so the
        // card screen is scoped the same way as this list.
        val holderClickListener = object : WordTagRecyclerViewAdapter.HolderClickListener {

            override fun onClick(view: View, position: Int, tag: Tag) {
                startActivity(WordCardActivity.createIntent(context, learnStatus, courseIdsArray, tag))
            }
        }
        // Starts with an empty list; rows appear only when fetchTags succeeds and calls resetItem.
        adapter = WordTagRecyclerViewAdapter(context, ArrayList(), holderClickListener)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
        }
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(JellaDividerItemDecoration(context))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Fetch items for adapter
        fetchTags(tagType, courseIdsArray)
    }

    private fun fetchTags(tagType: TagType, courseIds: ArrayList<Int>) {
        var disposable: Disposable? = null
        // The ids are sent as the list's toString form, so [3, 7] goes to the server as the string
        // "[3, 7]".
        disposable = appComponent().apiService()
                .postTags(tagType.name, courseIds.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Runs when subscribe is called in onCreate, so the spinner shows and touch is
                    // off before the request starts.
                    findViewById<FrameLayout>(R.id.progressView).visibility = View.VISIBLE
                    enableTouch(false)
                }
                .doOnTerminate {
                    // doOnTerminate runs on both success and error, so the spinner is hidden and
                    // touch comes back before the result or the error handler runs.
                    findViewById<FrameLayout>(R.id.progressView).visibility = View.GONE
                    enableTouch(true)
                }
                .subscribe({ tags ->
                    adapter.resetItem(tags)
                }, { throwable ->
                    logE(throwable)
                    // On any failure the error is logged and shown, and the screen closes rather
                    // than staying on an empty list.
                    toastShort(throwable)
                    finish()
                }, {
                    // Release the subscription once the request completes
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }
}
