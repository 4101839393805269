/*
 * Lets the user choose how to browse words for a learn status and a set of course ids received
 * from the launching screen. onCreate first restores both values from the intent. It then binds
 * five type buttons, each opening WordTagsActivity with the same status and ids but a different
 * TagType, and a next button that opens WordCardActivity directly. The values are read before
 * setContentView and before any listener exists, so every click sees them already set.
 */
package com.zenlemex.jellaandroid.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.LearnStatus
import com.zenlemex.jellaandroid.model.app.TagType

import kotlinx.android.synthetic.main.activity_word_adapter.*

class WordAdapterActivity : BaseActivity() {

    // Both lateinit fields are assigned at the top of onCreate; reading them any earlier throws.
    lateinit var learnStatus: LearnStatus
    lateinit var courseIdsArray: ArrayList<Int>

    companion object {
        private const val EXTRA_LEARN_STATUS = "EXTRA_LEARN_STATUS"
        private const val EXTRA_COURSE_IDS = "EXTRA_COURSE_IDS"

        // The status travels as its enum name and the ids as an Integer ArrayList extra; onCreate
        // reverses both, so this activity expects to be started through this factory.
        fun createIntent(context: Context, learnStatus: LearnStatus, courseIdsArray: ArrayList<Int>) =
                Intent(context, WordAdapterActivity::class.java).apply {
                    putExtra(EXTRA_LEARN_STATUS, learnStatus.name)
                    putIntegerArrayListExtra(EXTRA_COURSE_IDS, courseIdsArray)
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val learnStatusString = intent.getStringExtra(EXTRA_LEARN_STATUS)
        // valueOf needs the exact name stored by createIntent; a missing or different string makes
        // it throw before the layout is set.
        learnStatus = LearnStatus.valueOf(learnStatusString)
        // This list is forwarded unchanged to every screen opened below.
        courseIdsArray = intent.getIntegerArrayListExtra(EXTRA_COURSE_IDS)

        setContentView(R.layout.activity_word_adapter)

        appBarBackImageView.setOnClickListener {
            onBackPressed()
        }

        appBarTitleTextView.text = getString(R.string.word_adapter_title)

        // The type buttons differ only in the TagType they send; the status and course ids are
        // forwarded exactly as received.
        typeChButton.setOnClickListener {
            startActivity(
                    WordTagsActivity.createIntent(
                            context = this,
                            learnStatus = learnStatus,
                            courseIdsArray = courseIdsArray,
                            tagType = TagType.ch
                    )
            )
        }

        typeTopicButton.setOnClickListener {
            startActivity(
                    WordTagsActivity.createIntent(
                            context = this,
                            learnStatus = learnStatus,
                            courseIdsArray = courseIdsArray,
                            tagType = TagType.topic
                    )
            )
        }

        typeCharacterButton.setOnClickListener {
            startActivity(
                    WordTagsActivity.createIntent(
                            context = this,
                            learnStatus = learnStatus,
                            courseIdsArray = courseIdsArray,
                            tagType = TagType.character
                    )
            )
        }

        typeAlphabetButton.setOnClickListener {
            startActivity(
                    WordTagsActivity.createIntent(
                            context = this,
                            learnStatus = learnStatus,
                            courseIdsArray = courseIdsArray,
                            tagType = TagType.alphabet
                    )
            )
        }

        typePartOfSpeechButton.setOnClickListener {
            startActivity(
                    WordTagsActivity.createIntent(
                            context = this,
                            learnStatus = learnStatus,
                            courseIdsArray = courseIdsArray,
                            tagType = TagType.part_of_speech
                    )
            )
        }

        // This skips tag selection entirely, passing null for tag rather than an empty list.
        nextButton.setOnClickListener {
            startActivity(
                    WordCardActivity.createIntent(
                            context = this,
                            learnStatus = learnStatus,
                            courseIdsArray = courseIdsArray,
                            tag = null
                    )
            )
        }

    }

}
