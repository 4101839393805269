/*
 * Runs a step-by-step review of one course section. It loads the section's review scripts from the
 * backend, downloads each script's audio in the background, and swaps fragments as EventBus events
 * arrive: start, choose role, record and result. When a result step arrives, recorded file paths
 * are matched to scripts by id, and on completion the progress is posted and a reward or
 * postscript screen may open. localReviewScriptList is the shared state: fetchReviewScripts fills
 * it, background downloads set its file paths, and the result step reads it.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.LocalReviewScript
import com.zenlemex.jellaandroid.model.app.ReviewScriptByMyself
import com.zenlemex.jellaandroid.model.app.RewardType
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.ReviewScript
import com.zenlemex.jellaandroid.model.backend.Section
import com.zenlemex.jellaandroid.model.event.NextReviewStepChooseRole
import com.zenlemex.jellaandroid.model.event.NextReviewStepCompleted
import com.zenlemex.jellaandroid.model.event.NextReviewStepRecord
import com.zenlemex.jellaandroid.model.event.NextReviewStepReslut
import com.zenlemex.jellaandroid.model.event.UpdateChapterListReviewReward
import com.zenlemex.jellaandroid.utils.comparator.ReviewScriptComparator
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert
import com.zenlemex.jellaandroid.view.fragment.ReviewChooseRoleFragment
import com.zenlemex.jellaandroid.view.fragment.ReviewRecordFragment
import com.zenlemex.jellaandroid.view.fragment.ReviewResultFragment
import com.zenlemex.jellaandroid.view.fragment.ReviewStartFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_review.*
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

/**
 * Review process activity.
 */
@SuppressLint("CheckResult")
class ReviewActivity : BaseActivity() {

  companion object {
    private const val EXTRA_COURSE = "EXTRA_COURSE"
    private const val EXTRA_SECTION = "EXTRA_SECTION"

    /**
     * onCreate reads both extras back with getParcelableExtra, so these keys and that reading must
     * stay in step.
     */
    fun createIntent(context: Context, course: Course, section: Section): Intent {
      return Intent(context, ReviewActivity::class.java).apply {
        putExtra(EXTRA_COURSE, course)
        putExtra(EXTRA_SECTION, section)
      }
    }
  }

  lateinit var course: Course
  lateinit var section: Section

  /**
   * Holds one entry per fetched script in comparator order; each filePath stays null until that
   * script's audio download finishes.
   */
  lateinit var localReviewScriptList: ArrayList<LocalReviewScript>

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    course = intent.getParcelableExtra(EXTRA_COURSE)
    section = intent.getParcelableExtra(EXTRA_SECTION)

    // Must exist before fetchReviewScripts, whose success callback appends to it.
    localReviewScriptList = arrayListOf()

    setContentView(R.layout.activity_review)

    appBarCloseImageView.setOnClickListener {
      onBackPressed()
    }
    appBarTitleTextView.text = section.title

    // Asynchronous: the start fragment appears only after scripts load successfully, and an empty
    // or failed load closes the activity.
    fetchReviewScripts(section)

    // Balanced by the unregister in onDestroy.
    EventBus.getDefault().register(this);
  }

  override fun onDestroy() {
    // Deletes the temp audio files, so any filePath stored in localReviewScriptList no longer
    // points to a file after this.
    appComponent().fileManager().removeReviewScriptFiles()

    EventBus.getDefault().unregister(this);
    super.onDestroy()
  }

  @Subscribe
  fun onEvent(event: NextReviewStepChooseRole) {
    setupChooseRoleFragment()
  }

  @Subscribe
  fun onEvent(event: NextReviewStepRecord) {
    setupRecordFragment(event.role)
  }

  @Subscribe
  fun onEvent(event: NextReviewStepReslut) {
    val role = event.role
    // Pairs each loaded script with the recording the record step made for it, if any.
    val reviewScriptByMyselfList = generateReviewScriptByMyselfList(localReviewScriptList, event.recordMap)
    setupResultFragment(role, reviewScriptByMyselfList)
  }

  @Subscribe
  fun onEvent(event: NextReviewStepCompleted) {
    updateReviewProgressesAndCheckToReward(section, event.role, RewardType.Review)
  }

  /*
   Review process related operation
   */

  fun setupStartFragment() {
    val fragment = ReviewStartFragment.newInstance()
    // Each step replaces the previous fragment without a back stack, so the back key never returns
    // to an earlier step.
    supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
  }

  fun setupChooseRoleFragment() {
    val fragment = ReviewChooseRoleFragment.newInstance()
    supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
  }

  fun setupRecordFragment(role: String) {
    val fragment = ReviewRecordFragment.newInstance(role)
    supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
  }

  fun setupResultFragment(role: String, reviewScriptByMyselfList: ArrayList<ReviewScriptByMyself>) {
    val fragment = ReviewResultFragment.newInstance(role, reviewScriptByMyselfList)
    supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
  }

  /**
   * Handle user's back (exit) action and show exit review dialog.
   */
  private fun showExitDialog() {
    val items = arrayListOf<JellaAlertRecyclerViewAdapter.AlertItem>().apply {
      add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.review_exit_dialog_action_exit),
          object : JellaAlertRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int) {
              // Ends the whole review; onDestroy then removes the downloaded files.
              finish()
            }
          }))
      add(JellaAlertRecyclerViewAdapter.AlertItem(getString(R.string.review_exit_dialog_action_cancel),
          object : JellaAlertRecyclerViewAdapter.HolderClickListener {
            // Left empty, so cancel keeps the review running.
            override fun onClick(view: View, position: Int) {
            }
          }))
    }

    val dialog = DialogJellaAlert(this, getString(R.string.review_exit_dialog_title),
        getString(R.string.review_exit_dialog_message), items)
    dialog.show()
  }

  /**
   * Back, and the close button that calls this, always ask through the exit dialog instead of
   * closing directly.
   */
  override fun onBackPressed() {
    showExitDialog()
  }

  /**
   * Make the review script list recorded by myself, according to
   * the review script list retrieved from API and the review script
   * recording map.
   *
   * @param   localReviewScriptList  the local {@link ArrayList<LocalReviewScript>} retrieved from API.
   * @param   recordMap              the record {@link HashMap<LocalReviewScript, String>}
   *                                 of each review script
   */
  private fun generateReviewScriptByMyselfList(localReviewScriptList: ArrayList<LocalReviewScript>,
                                               recordMap: HashMap<LocalReviewScript, String>):
      ArrayList<ReviewScriptByMyself> {
    val reviewScriptByMyselfList = arrayListOf<ReviewScriptByMyself>()

    // Output order follows localReviewScriptList. Example: scripts with ids 1, 2, 3 and a map
    // holding ids 1 and 3 give paths for 1, null for 2 and a path for 3.
    for (localReviewScript in localReviewScriptList) {
      var filePathAtMyDevice: String? = null
      for (entry in recordMap) {
        // Matches by script id, not by key equality; if several keys share an id, the last one
        // iterated wins.
        if (entry.key.reviewScript.id == localReviewScript.reviewScript.id) {
          filePathAtMyDevice = entry.value
        }
      }

      val reviewScriptByMyself = ReviewScriptByMyself(localReviewScript, filePathAtMyDevice)

      reviewScriptByMyselfList.add(reviewScriptByMyself)
    }

    return reviewScriptByMyselfList
  }

  /*
   API related operation
   */

  /**
   * Update completed review to the backend API and check if user could get any rewards.
   */
  private fun updateReviewProgressesAndCheckToReward(section: Section, role: String, rewardType: RewardType) {
    // Whether user has already got the reward in the section
    var oldReward = false
    // Assigned only after subscribe returns, so the completion callback can reach it.
    var disposable: Disposable? = null

    // Existing progresses are read before the new one is posted, so oldReward reflects the
    // state before this review. It ends up as the reward flag of the last progress in the list,
    // and stays false when the list is empty.
    disposable = appComponent().apiService().getReviewProgresses(section.id)
        .flatMap {
          for (reviewProgress in it) {
            oldReward = reviewProgress.reward
          }

          // Posts the new progress only after the existing list loads; a failure in either call
          // goes to the error callback.
          appComponent().apiService().postReviewProgresses(section.id, role)
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe {
          // Shows the spinner and blocks touches while the network calls run; doOnTerminate undoes
          // both on success or error.
          progressView.visibility = View.VISIBLE
          enableTouch(false)
        }
        .doOnTerminate {
          progressView.visibility = View.GONE
          enableTouch(true)
        }
        .subscribe({
          val serverReviewProgress = it.reviewProgress
          val serverReward = serverReviewProgress.reward

          // Example: oldReward false and serverReward true opens the reward screen; both false
          // opens the postscript; oldReward true opens nothing and only finishes.
          if (!oldReward && serverReward) {
            EventBus.getDefault().post(UpdateChapterListReviewReward(serverReviewProgress))

            startActivity(RewardActivity.createIntent(this, course, rewardType, it))
          } else if (!oldReward && !serverReward) {
            startActivity(ReviewPostscriptActivity.createIntent(this, course, section))
          }

          // Every outcome closes the review, whether or not another screen was started.
          finish()
        }, {
          logE(it)
          toastShort(it)

          finish()
        }, {
          disposable?.dispose()
        })
  }

  /**
   * Fetch the list of review script from backend API.
   */
  private fun fetchReviewScripts(section: Section) {
    var disposable: Disposable? = null
    disposable = appComponent().apiService().getReviewScripts(section.id)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe {
          progressView.visibility = View.VISIBLE
          enableTouch(false)
        }
        .doOnTerminate {
          progressView.visibility = View.GONE
          enableTouch(true)
        }
        .subscribe({
          // Throwing inside the success callback sends the error to the error callback below,
          // which shows this message and finishes.
          if (it.size == 0) {
            throw Exception(getString(R.string.review_error))
          }

          // Sorts the fetched list in place, so localReviewScriptList and the download order both
          // follow the comparator.
          Collections.sort(it, ReviewScriptComparator())

          for (reviewScript in it) {
            localReviewScriptList.add(LocalReviewScript(reviewScript, null))
          }

          // Downloads start in the background and are not awaited; the start fragment shows at
          // once, so later steps may see a null filePath.
          fetchReviewScriptsFile(it)

          setupStartFragment()
        }, {
          logE(it)
          toastShort(it)

          finish()
        }, {
          disposable?.dispose()
        })
  }

  /**
   * Fetch the review scripts' files.
   */
  private fun fetchReviewScriptsFile(reviewScriptList: ArrayList<ReviewScript>) {
    // A new client is built for each call of this method.
    val okHttpClient = OkHttpClient()
    var disposable: Disposable? = null
    // Scripts are downloaded one after another on an io thread, and filePath values are written
    // from that thread.
    disposable = Observable.fromIterable(reviewScriptList)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe({
          // Checked before each script, so no new download starts once the activity is destroyed;
          // a download already running still completes.
          if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
            val request = Request.Builder().url(it.audio).build()
            val response = okHttpClient.newCall(request).execute()
            // A missing body throws here, which ends the stream, so the remaining scripts are not
            // downloaded.
            val stream = response.body()!!.byteStream()
            val file = appComponent().fileManager().createReviewScriptTempFile()
            appComponent().fileManager().writeStreamToFile(stream, file)

            // Matches by id and updates every entry with that id.
            for (localReviewScript in localReviewScriptList) {
              if (localReviewScript.reviewScript.id == it.id) {
                localReviewScript.filePath = file.absolutePath
              }
            }
          }
        }, {
          // Download failures are only logged; the user sees no message and the review continues.
          logE(it)
        }, {
          disposable?.dispose()
        })
  }
}
