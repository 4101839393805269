/*
 * Shows a postscript screen after a review section, using the course and section passed in through
 * the launching intent. The top button moves on to the review screen, and the bottom button closes
 * this screen.
 */
package com.zenlemex.jellaandroid.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.Section
import kotlinx.android.synthetic.main.activity_review_postscript.*

class ReviewPostscriptActivity : BaseActivity() {

	companion object {

		private const val EXTRA_COURSE = "EXTRA_COURSE"
		private const val EXTRA_SECTION = "EXTRA_SECTION"

		fun createIntent(context: Context, course: Course, section: Section): Intent {
			val intent = Intent(context, ReviewPostscriptActivity::class.java)
			intent.putExtra(EXTRA_COURSE, course)
			intent.putExtra(EXTRA_SECTION, section)
			return intent
		}
	}

	lateinit var course: Course
	lateinit var section: Section

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Both extras are read before the layout is set up, because the title below needs section
		// and lateinit would throw if it were unset.
		course = intent.getParcelableExtra<Course>(EXTRA_COURSE)
		section = intent.getParcelableExtra<Section>(EXTRA_SECTION)

		setContentView(R.layout.activity_review_postscript)

		appBarCloseImageView.setOnClickListener {
			onBackPressed()
		}
		appBarTitleTextView.text = section.title

		// Opens the review for the same course and section, then finishes so that Back does not
		// return here.
		topButton.setOnClickListener {
			startActivity(ReviewActivity.createIntent(this, course, section))
			finish()
		}

		bottomButton.setOnClickListener {
			finish()
		}
	}
}
