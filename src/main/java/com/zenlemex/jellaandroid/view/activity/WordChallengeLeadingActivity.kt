/*
 * Shows an intro screen for the word challenge, where the close icon goes back and the start
 * button opens WordChallengeActivity and removes this screen from the stack.
 */
package com.zenlemex.jellaandroid.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.zenlemex.jellaandroid.R

import kotlinx.android.synthetic.main.activity_word_challenge_leading.*

class WordChallengeLeadingActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context) = Intent(context, WordChallengeLeadingActivity::class.java)
    }


    /*
    Lifecycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word_challenge_leading)

        // The close icon goes through onBackPressed, so it acts like the system back button.
        appBarCloseImageView.setOnClickListener {
            onBackPressed()
        }

        startButton.setOnClickListener {
            // Disabling the button first stops a second tap from launching another challenge
            // before finish takes effect.
            startButton.isEnabled = false
            startActivity(WordChallengeActivity.createIntent(this))
            finish()
        }
    }
}
