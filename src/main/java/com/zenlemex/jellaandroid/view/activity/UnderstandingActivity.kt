/*
 * Plays a section's Vimeo video beside a list of timestamped notes, lets the user add, edit and
 * delete those notes through the API service, and records the "understanding" step as done.
 * onCreate reads the course and section from the extras written by createIntent, inflates the
 * layout, calls setupView to wire the player and list, then calls fetchNotes. As the video plays,
 * the list scrolls to the note whose time matches the current second, and tapping a note seeks the
 * video to it. Every network call shows progressView and blocks touch until it ends. The completed
 * button's result screen depends on the section type, and the fullscreen player hands back
 * position and play state through onActivityResult.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.FourStepStatus
import com.zenlemex.jellaandroid.model.app.RewardType
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.LearningProgress
import com.zenlemex.jellaandroid.model.backend.LearningProgressModel
import com.zenlemex.jellaandroid.model.backend.Note
import com.zenlemex.jellaandroid.model.backend.Section
import com.zenlemex.jellaandroid.model.event.UpdateChapterListFourStepsReward
import com.zenlemex.jellaandroid.utils.Constant
import com.zenlemex.jellaandroid.utils.Tools
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter.AlertItem
import com.zenlemex.jellaandroid.view.adapter.NoteRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerTimeListener
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_understanding.*

import org.greenrobot.eventbus.EventBus

import retrofit2.Response

/**
 * Suppresses lint's unused-return-value check for the whole class.
 */
@SuppressLint("CheckResult")
class UnderstandingActivity : BaseCourseActivity() {
    override fun entity(): BaseActivity = this

    /**
     * Sent with the fullscreen request and checked in onActivityResult, so only that activity's
     * result is acted on.
     */
    private var REQUEST_CODE = 1234
    /**
     * Assigned in onCreate and used by setEditMode to show and hide the soft keyboard.
     */
    lateinit var imm: InputMethodManager
    /**
     * Built in setupView; the player's time listener uses it to scroll a matching note to the top
     * of the list.
     */
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var adapter: NoteRecyclerViewAdapter

    /**
     * Both are read from the intent in onCreate before any other method runs; reading them earlier
     * throws because they are lateinit.
     */
    lateinit var course: Course
    lateinit var section: Section

    companion object {
        private const val EXTRA_COURSE = "EXTRA_COURSE"
        private const val EXTRA_SECTION = "EXTRA_SECTION"

        /**
         * Writes the two extras that onCreate reads back with getParcelableExtra, so Course and
         * Section must be Parcelable and both must be supplied.
         */
        fun createIntent(context: Context, course: Course, section: Section): Intent {
            val intent = Intent(context, UnderstandingActivity::class.java)
            intent.putExtra(EXTRA_COURSE, course)
            intent.putExtra(EXTRA_SECTION, section)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // If an extra is absent, the lateinit field receives null and later reads of it fail.
        course = intent.getParcelableExtra(EXTRA_COURSE)
        section = intent.getParcelableExtra(EXTRA_SECTION)

        // Must come before any access to the synthetic view properties below, which look up views
        // in this layout.
        setContentView(R.layout.activity_understanding)

        appBarCloseImageView.setOnClickListener {
            onBackPressed()
        }

        appBarTitleTextView.text = section.title

        // The fullscreen button stays hidden and disabled until the player reports ready in
        // setupView's ready listener.
        appBarFullscreenImageView.visibility = View.INVISIBLE

        appBarFullscreenImageView.isEnabled = false

        appBarFullscreenImageView.setOnClickListener {
            // Passes the current player to the landscape activity; its result returns in
            // onActivityResult with this request code.
            startActivityForResult(
                JellaVimeoPlayerActivity.createIntent(
                    this,
                    JellaVimeoPlayerActivity.REQUEST_ORIENTATION_LANDSCAPE,
                    vimeoPlayer
                ), REQUEST_CODE
            )
        }
        // setupView creates the adapter, so it must run before fetchNotes, whose success callback
        // writes into that adapter.
        setupView()

        fetchNotes(sectionId = section.id)
    }

    private fun loadVimeoPlayer() {
        // Shared by first load and the retry action in showVideoErrorDialog.
        try {
            // The video id is stored as text; a null id or one that is not a number throws here
            // and falls into the catch, which opens the error dialog.
            vimeoPlayer.initialize(
                true,
                section.embeddedVideoId!!.toInt(),
                section.embeddedVideoHashKey,
                Constant.vimeoBaseUrl
            )
        } catch (e: Exception) {
            logE(e)
            showVideoErrorDialog()
        }
    }

    private fun setupView() {
        // Registers the player as a lifecycle observer so it follows this activity's lifecycle
        // events.
        lifecycle.addObserver(vimeoPlayer)

        loadVimeoPlayer()

        // The fullscreen and completed buttons appear only after the video is ready, so neither
        // can act on a player that never loaded.
        vimeoPlayer.addReadyListener(object : VimeoPlayerReadyListener {
            override fun onReady(title: String?, duration: Float, textTrackArray: Array<TextTrack>?) {
                appBarFullscreenImageView.visibility = View.VISIBLE

                appBarFullscreenImageView.isEnabled = true
                completedButton.visibility = View.VISIBLE
            }

            override fun onInitFailed() {
                showVideoErrorDialog()
            }
        })
        vimeoPlayer.addTimeListener(object : VimeoPlayerTimeListener {
            // Scans every note on each time tick and compares whole seconds. At 12.7 s, toInt
            // gives 12, so a note with videoTime 12 is scrolled to the top. If several notes share
            // that second, the last one scanned wins because the loop does not stop early.
            override fun onCurrentSecond(second: Float) {
                for (i in 0 until adapter.items.size) {
                    val note: Note = adapter.items[i]
                    if (note.videoTime == second.toInt()) {
                        try {
                            linearLayoutManager.scrollToPositionWithOffset(i, 0);
                        } catch (e: Exception) {
                            logE(e)
                        }
                    }
                }
            }
        })

        // Hidden until onReady shows it.
        completedButton.visibility = View.GONE
        completedButton.setOnClickListener {
            // Disabled at once so a second tap cannot send a duplicate request; doOnTerminate in
            // the two update methods re-enables it. Section types other than the three listed
            // match no branch, and the button stays disabled.
            completedButton.isEnabled = false

            when (section.sectionType) {
                "review" -> updateLearningProgressesAndGoToReview(
                    course,
                    section,
                    FourStepStatus.understanding
                )
                "four_steps", "intro" -> updateLearningProgressesAndCheckToReward(
                    course,
                    section,
                    FourStepStatus.understanding
                )
            }
        }

        insertNoteButton.setOnClickListener {
            setEditMode(enabled = true)
            saveButton.setText(R.string.understanding_insert_note_save)
            // Replaces any earlier save listener, such as the update listener set by the edit
            // option, so this save adds a new note.
            saveButton.setOnClickListener {
                val content = noteEditText.text.toString()
                // setEditMode has already paused the player, so this time matches what
                // currentTimeTextView shows.
                val time = vimeoPlayer.getCurrentTimeSeconds().toInt()
                addNote(
                    sectionId = section.id,
                    videoTime = time,
                    content = content
                )
            }
        }

        cancelButton.setOnClickListener {
            setEditMode(enabled = false)
        }

        val onClickListener: NoteRecyclerViewAdapter.HolderClickListener = object :
            NoteRecyclerViewAdapter.HolderClickListener {
            // A tap seeks the video to the note's time and brings that note into view.
            override fun onClick(view: View, position: Int, item: Note) {
                vimeoPlayer.seekTo(item.videoTime.toFloat())
                try {
                    recyclerView.scrollToPosition(position)
                } catch (e: Exception) {
                    logE(e)
                }
            }
        }

        val onLongClickListener: NoteRecyclerViewAdapter.HolderClickListener = object :
            NoteRecyclerViewAdapter.HolderClickListener {
            // A long press pauses playback before the options dialog opens; the cancel paths in
            // showOptionDialog resume it through setEditMode.
            override fun onClick(view: View, position: Int, item: Note) {
                vimeoPlayer.pause()

                showOptionDialog(note = item)
            }
        }

        // Starts with an empty list that fetchNotes fills after the first response.
        adapter = NoteRecyclerViewAdapter(this, ArrayList(), onClickListener, onLongClickListener)
        linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
    }

    /**
     * Offers three actions: close the dialog, reload the player, or leave the screen. It cannot be
     * dismissed without picking one. The listeners refer to dialog before it is assigned, so they
     * use safe calls; by the time any click happens the variable is set.
     */
    private fun showVideoErrorDialog() {
        var dialog: DialogJellaAlert? = null

        val actions: ArrayList<AlertItem> = arrayListOf()

        var actionText1 = getString(R.string.error_video_notfound_dialog_action_1)
        var clickListener1 = object : JellaAlertRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int) {
                dialog?.cancel()
            }
        }
        var action1 = AlertItem(actionText1, clickListener1)
        actions.add(action1)

        var actionText2 = this.getString(R.string.error_video_notfound_dialog_action_2)
        var clickListener2 = object : JellaAlertRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int) {
                // Retries player initialization with the same section data; a new failure opens
                // another copy of this dialog.
                loadVimeoPlayer()
                dialog?.cancel()
            }
        }
        var action2 = AlertItem(actionText2, clickListener2)
        actions.add(action2)

        var actionText3 = this.getString(R.string.error_video_notfound_dialog_action_3)
        var clickListener3 = object : JellaAlertRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int) {
                // Review sections open the review screen before this one finishes; other types
                // only finish.
                when (section.sectionType) {
                    "review" -> {
                        startActivity(ReviewActivity.createIntent(this@UnderstandingActivity, course, section))
                    }
                }
                dialog?.cancel()
                finish()
            }
        }
        var action3 = AlertItem(actionText3, clickListener3)
        actions.add(action3)

        var title = this.getString(R.string.error_video_notfound_dialog_title)
        var message = this.getString(R.string.error_video_notfound_dialog_message)
        dialog = DialogJellaAlert(this, title, message, actions)
        dialog?.setCancelable(false)
        dialog?.show()
    }

    /**
     * The item indexes 0, 1 and 2 in the click handler must match the order of the edit, delete
     * and cancel strings in this array.
     */
    private fun showOptionDialog(note: Note) {
        val items = arrayOf(
            this.getString(R.string.understanding_option_edit),
            this.getString(R.string.understanding_option_delete),
            this.getString(R.string.understanding_option_cancel)
        )

        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(R.string.understanding_option_title)
            .setItems(items, object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                    when (which) {
                        0 -> {
                            setEditMode(enabled = true)
                            // Overrides the time that setEditMode just wrote from the player, so
                            // the panel shows the note's own time.
                            currentTimeTextView.text = Tools.timeSecondsToDisplay(second = note.videoTime)
                            noteEditText.setText(note.content)
                            saveButton.setText(R.string.understanding_option_edit_update)
                            // Replaces the save listener so this save updates the chosen note
                            // instead of adding a new one.
                            saveButton.setOnClickListener {
                                val content = noteEditText.text.toString()
                                editNotes(note.id, section.id, content)
                            }
                        }
                        1 -> deleteNote(note.id, section.id)
                        2 -> setEditMode(enabled = false)
                    }
                }
            })
            .setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(dialogInterface: DialogInterface?) {
                    setEditMode(enabled = false)
                }
            })
        dialogBuilder.show()
    }

    /**
     * Swaps the insert button for the note panel and ties playback to it: enabling pauses the
     * video and shows its current time, and disabling clears the text, hides the keyboard and
     * resumes play.
     */
    internal fun setEditMode(enabled: Boolean) {
        if (enabled) {
            insertNoteButton.visibility = View.GONE
            noteEditLinearLayout.visibility = View.VISIBLE
            vimeoPlayer.pause()
            currentTimeTextView.text = Tools.timeSecondsToDisplay(second = vimeoPlayer.getCurrentTimeSeconds().toInt())
            noteEditText.requestFocus()
            // The keyboard request is delayed 250 ms so that the panel is shown and the field
            // focused before the input method is asked to open.
            noteEditText.postDelayed(object : Runnable {
                override fun run() {
                    imm.showSoftInput(noteEditText, 0)
                }
            }, 250)
        } else {
            noteEditText.setText("")
            insertNoteButton.visibility = View.VISIBLE
            noteEditLinearLayout.visibility = View.GONE
            imm.hideSoftInputFromWindow(noteEditText.windowToken, 0)
            vimeoPlayer.play()
        }
    }

    /**
     * Follows the same pattern as the other API methods here. The request runs on the IO scheduler
     * and results arrive on the main thread. The progress overlay and touch block begin on
     * subscribe, and doOnTerminate lifts them on both success and error. The completion action
     * disposes the subscription through the captured variable.
     */
    internal fun editNotes(noteId: Int, sectionId: Int, content: String) {
        var disposable: Disposable? = null
        disposable =
            appComponent().apiService()
                .updateNote(noteId = noteId, sectionId = sectionId, content = content)
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(t: Disposable?) {
                        progressView.visibility = View.VISIBLE
                        enableTouch(false)
                    }
                })
                .doOnTerminate(object : Action {
                    override fun run() {
                        progressView.visibility = View.GONE
                        enableTouch(true)
                    }
                })
                .subscribe(object : Consumer<Note> {
                    override fun accept(note: Note) {
                        // Replaces the matching list entry with the server's copy of the note,
                        // then closes the edit panel.
                        adapter.updateItem(note)
                        setEditMode(enabled = false)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        logE(t)
                        // On failure the edit panel stays open, so the text is kept for another
                        // try.
                        toastShort(t)
                    }
                }, object : Action {
                    override fun run() {
                        disposable?.dispose()
                    }
                })
    }

    internal fun addNote(sectionId: Int, videoTime: Int, content: String) {
        var disposable: Disposable? = null
        disposable =
            appComponent().apiService().addNote(sectionId = sectionId, videoTime = videoTime, content = content)
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(t: Disposable?) {
                        progressView.visibility = View.VISIBLE
                        enableTouch(false)
                    }
                })
                .doOnTerminate(object : Action {
                    override fun run() {
                        progressView.visibility = View.GONE
                        enableTouch(true)
                    }
                })
                .subscribe(object : Consumer<Note> {
                    override fun accept(note: Note) {
                        // Appends the server-created note, which carries its own id and time.
                        adapter.addItem(note)
                        setEditMode(enabled = false)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        logE(t)
                        toastShort(t)
                    }
                }, object : Action {
                    override fun run() {
                        disposable?.dispose()
                    }
                })
    }

    internal fun deleteNote(noteId: Int, sectionId: Int) {
        var disposable: Disposable? = null
        disposable =
            appComponent().apiService()
                .deleteNote(noteId = noteId, sectionId = sectionId)
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(t: Disposable?) {
                        progressView.visibility = View.VISIBLE
                        enableTouch(false)
                    }
                })
                .doOnTerminate(object : Action {
                    override fun run() {
                        progressView.visibility = View.GONE
                        enableTouch(true)
                    }
                })
                .subscribe(object : Consumer<Response<Void>?> {
                    override fun accept(t: Response<Void>?) {
                        // The response body is ignored; success is enough to drop the note with
                        // this id from the list.
                        adapter.removeItem(noteId)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        logE(t)
                        toastShort(t)
                    }
                }, object : Action {
                    override fun run() {
                        disposable?.dispose()
                    }
                })
    }

    private fun fetchNotes(sectionId: Int) {
        var disposable: Disposable? = null
        disposable =
            appComponent().apiService()
                .getNotes(sectionId = sectionId)
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(t: Disposable?) {
                        progressView.visibility = View.VISIBLE
                        enableTouch(false)
                    }
                })
                .doOnTerminate(object : Action {
                    override fun run() {
                        progressView.visibility = View.GONE
                        enableTouch(true)
                    }
                })
                .subscribe(object : Consumer<ArrayList<Note>> {
                    override fun accept(notes: ArrayList<Note>) {
                        // Replaces the whole list with the server's notes rather than merging
                        // them.
                        adapter.resetItems(notes)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        logE(t)
                        toastShort(t)
                    }
                }, object : Action {
                    override fun run() {
                        disposable?.dispose()
                    }
                })
    }

    /**
     * Used for review sections. Posts the step with no watch time and broadcasts the updated
     * progress so listeners can refresh. It then opens the review screen and closes this one. On
     * error it shows a toast and still finishes.
     */
    private fun updateLearningProgressesAndGoToReview(course: Course, section: Section, step: FourStepStatus) {
        var disposable: Disposable? = null
        disposable =
            appComponent().apiService()
                .postLearningProgresses(sectionId = section.id, status = step.name, watchTime = null)
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(t: Disposable?) {
                        progressView.visibility = View.VISIBLE
                        enableTouch(false)
                    }
                })
                .doOnTerminate(object : Action {
                    override fun run() {
                        progressView.visibility = View.GONE
                        enableTouch(true)
                        // Re-enables the completed button that its click handler disabled.
                        completedButton.isEnabled = true
                    }
                })
                .subscribe(object : Consumer<LearningProgressModel> {
                    override fun accept(response: LearningProgressModel) {
                        response.run {
                            // Posted before finishing so subscribers receive the new progress even
                            // though this screen is closing.
                            EventBus.getDefault().post(UpdateChapterListFourStepsReward(this.learningProgress))

                            // Go to Review
                            startActivity(
                                ReviewActivity.createIntent(
                                    this@UnderstandingActivity,
                                    course,
                                    section
                                )
                            )
                            finish()
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        logE(t)
                        toastShort(t)
                        finish()
                    }
                }, object : Action {
                    override fun run() {
                        disposable?.dispose()
                    }
                })
    }

    /**
     * Reads existing progress first so it can tell whether this post earns a new reward. The two
     * calls run one after the other through flatMap. An error from either skips to the error
     * consumer, which finishes the screen.
     */
    private fun updateLearningProgressesAndCheckToReward(course: Course, section: Section, step: FourStepStatus) {
        var oldReward = false
        var disposable: Disposable? = null
        disposable =
            appComponent().apiService()
                .getLearningProgresses(sectionId = section.id)
                .flatMap(object : Function<ArrayList<LearningProgress>, Observable<LearningProgressModel>> {
                    override fun apply(learningProgressList: ArrayList<LearningProgress>): Observable<LearningProgressModel> {
                        // oldReward ends as the reward flag of the last entry. For entries [true,
                        // false] it ends false. An empty list leaves it false.
                        learningProgressList.forEach { learningProgress ->
                            oldReward = learningProgress.reward
                        }
                        // Runs on the IO scheduler inside the same chain, so the post starts only
                        // after the read succeeds.
                        return appComponent().apiService()
                            .postLearningProgresses(sectionId = section.id, status = step.name, watchTime = null)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(t: Disposable?) {
                        progressView.visibility = View.VISIBLE
                        enableTouch(false)
                    }
                })
                .doOnTerminate(object : Action {
                    override fun run() {
                        progressView.visibility = View.GONE
                        enableTouch(true)
                        completedButton.isEnabled = true
                    }
                })
                .subscribe(object : Consumer<LearningProgressModel> {
                    override fun accept(response: LearningProgressModel) {
                        response.run {
                            val newReward = this.learningProgress.reward
                            // The reward screen opens only on a change from not rewarded to
                            // rewarded. If the old value was already true, or the new one is
                            // false, it only broadcasts and finishes.
                            if (oldReward == false && newReward == true) {
                                // Show the reward
                                startActivity(
                                    RewardActivity.createIntent(
                                        context = this@UnderstandingActivity,
                                        course = course,
                                        rewardType = RewardType.FourSteps,
                                        learningProgressModel = this
                                    )
                                )
                            }
                            // Broadcast whether or not a reward was shown, so the chapter list
                            // always gets the latest progress.
                            EventBus.getDefault().post(UpdateChapterListFourStepsReward(this.learningProgress))
                            finish()
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        logE(t)
                        toastShort(t)
                        finish()
                    }
                }, object : Action {
                    override fun run() {
                        disposable?.dispose()
                    }
                })
    }

    override fun onBackPressed() {
        // four_steps sections use the inherited back handling, while intro and review sections
        // simply finish. Any other type matches no branch, so back does nothing.
        when (section.sectionType) {
            "four_steps" -> {
                super.onBackPressed()
            }
            "intro", "review" -> {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results from the fullscreen player that ended with RESULT_OK are handled; a
        // cancelled return leaves the player as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            // A missing position extra defaults to 0f, which seeks to the start.
            val timePosition = data!!.getFloatExtra(JellaVimeoPlayerActivity.RESULT_STATE_VIDEO_PLAY_AT, 0f)
            vimeoPlayer.seekTo(timePosition)
            val statePlayer = data.getStringExtra(JellaVimeoPlayerActivity.RESULT_STATE_PLAYER_STATE)
            // The state string must name a PlayerState constant; only PLAYING and PAUSED change
            // playback, and any other state leaves it unchanged after the seek.
            when (PlayerState.valueOf(statePlayer)) {
                PlayerState.PLAYING -> {
                    vimeoPlayer.play()
                }
                PlayerState.PAUSED -> {
                    vimeoPlayer.pause()
                }
            }
        }
    }
}
