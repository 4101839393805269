/*
 * Shows one question of a four-step test, with its text, a list of checkable options, a confirm
 * button and a next button. newInstance packs the question, status name, index and last flag into
 * arguments; onCreateView reads them back before onViewCreated builds the views from them.
 * Checking options fills selectedAnswers and enables confirm. Confirm freezes the list, reveals
 * feedback according to fourStepStatus, swaps confirm for next, and sends the selection to one of
 * three verification endpoints. Option changes and confirm post a pause on the default EventBus,
 * and next posts NextFourStep.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.FourStepStatus
import com.zenlemex.jellaandroid.model.app.VideoOperation
import com.zenlemex.jellaandroid.model.backend.FourStep
import com.zenlemex.jellaandroid.model.event.NextFourStep
import com.zenlemex.jellaandroid.utils.Tools
import com.zenlemex.jellaandroid.view.adapter.FourStepChoiceRecyclerViewAdapter

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

import retrofit2.Response

class FourStepTestChoiceFragment : BaseFragment() {
    /**
     * Option strings checked so far, in the order they were checked; its size gates the confirm
     * button and postVerification sends it as the answer.
     */
    private val selectedAnswers = ArrayList<String>()
    private lateinit var fourStep: FourStep
    private lateinit var fourStepStatus: FourStepStatus
    private lateinit var adapter: FourStepChoiceRecyclerViewAdapter
    /**
     * Zero-based index of this question; the header shows position + 1.
     */
    private var position: Int = 0
    /**
     * Picks the label of the next button.
     */
    private var isLast = false
    /**
     * Joined explanation text, kept as a field so showNextButton can hide the explanation area
     * when it is empty.
     */
    private var explanation = ""

    companion object {
        private const val EXTRA_FOUR_STEP = "EXTRA_FOUR_STEP"
        private const val EXTRA_STATUS = "EXTRA_STATUS"
        private const val EXTRA_POSITION = "EXTRA_POSITION"
        private const val IS_LAST = "IS_LAST"
        /**
         * The status travels as its enum name and comes back through valueOf, so the name must
         * match a FourStepStatus constant exactly.
         */
        fun newInstance(fourStep: FourStep, fourStepStatus: FourStepStatus, position: Int, isLast: Boolean) =
            FourStepTestChoiceFragment()
                .apply {
                    arguments = Bundle().apply {
                        putParcelable(EXTRA_FOUR_STEP, fourStep)
                        putString(EXTRA_STATUS, fourStepStatus.name)
                        putInt(EXTRA_POSITION, position)
                        putBoolean(IS_LAST,isLast)
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The !! here throws if arguments is null or the question is missing; getInt and
        // getBoolean fall back to 0 and false when only their key is missing.
        fourStep = arguments?.getParcelable(EXTRA_FOUR_STEP)!!
        // valueOf throws IllegalArgumentException for a name that is not a FourStepStatus
        // constant.
        fourStepStatus = FourStepStatus.valueOf(arguments?.getString(EXTRA_STATUS)!!)
        position = arguments?.getInt(EXTRA_POSITION)!!
        isLast = arguments?.getBoolean(IS_LAST)!!
        return inflater.inflate(R.layout.fragment_four_step_test_choice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Index 2 is shown as "3" through the format string.
        requireView().findViewById<TextView>(R.id.positionNumberTextView).text =
            getString(R.string.four_step_position_number, (position + 1).toString())
        requireView().findViewById<TextView>(R.id.contentTextView).text = fourStep.content
        var answerString = ""
        // Each answer goes through the placeholder format, with a newline between entries but not
        // after the last; answers ["A", "B"] give formatted A, "\n", formatted B. A null list
        // leaves the text empty.
        fourStep.answers?.forEachIndexed { index, it ->
            answerString += getString(R.string.four_step_answer_placeholder, it)
            if (index != (fourStep.answers?.size ?: 0) - 1)
                answerString += "\n"
        }
        requireView().findViewById<TextView>(R.id.answersTextView).text = answerString

        // Reset first because the field outlives the view; a recreated view would otherwise append
        // to the old text.
        explanation = ""
        // Joined like the answers but without formatting; a null or empty list leaves explanation
        // empty, which showNextButton reads as no explanation.
        fourStep.explanations?.forEachIndexed { index, it ->
            explanation += it
            if (index != (fourStep.explanations?.size ?: 0) - 1)
                explanation += "\n"
        }
        requireView().findViewById<TextView>(R.id.explanationTextView).text = explanation

        // All feedback views start hidden; showNextButton decides which to reveal after confirm.
        requireView().findViewById<View>(R.id.explanationLineView).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.answersTitleTextView).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.answersTextView).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.explanationTextView).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tipsTextView).visibility = View.GONE

        // A null option list becomes empty, so nothing can be checked and confirm stays disabled.
        val data: ArrayList<String> = fourStep.selsectOptions ?: ArrayList()
        // A new view starts with every option unchecked.
        selectedAnswers.clear()
        adapter = FourStepChoiceRecyclerViewAdapter(context!!, data, object : FourStepChoiceRecyclerViewAdapter.HolderClickListener {
            // This position parameter shadows the fragment's position field inside the callback.
            override fun onClick(compoundButton: CompoundButton, position: Int, isChecked: Boolean, option: String) {
                if (isChecked) {
                    // Single-choice tests allow only one checked option at a time
                    if (fourStep.testType != "multiple_selection")
                        adapter.unClickOtherItems(compoundButton)
                    compoundButton.setTextColor(ContextCompat.getColor(activity!!, R.color.colorAccent))
                    // If two options share the same text, each check adds an entry and each
                    // uncheck removes only the first match.
                    selectedAnswers.add(option)
                } else {
                    compoundButton.setTextColor(ContextCompat.getColor(activity!!, R.color.darkBg))
                    selectedAnswers.remove(option)
                }
                // Confirm is enabled only while at least one option is checked.
                requireView().findViewById<MaterialButton>(R.id.confirmButton).isEnabled = selectedAnswers.size > 0
                // A pause is posted on every toggle, whether checking or unchecking.
                EventBus.getDefault().post(VideoOperation.pause)
            }
        })
        // Nested scrolling is off so the list moves with the outer NestedScrollView instead of
        // scrolling on its own.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        requireView().findViewById<MaterialButton>(R.id.confirmButton).isEnabled = false
        // showNextButton runs before postVerification, so the feedback appears at once and does
        // not depend on the request's outcome.
        requireView().findViewById<MaterialButton>(R.id.confirmButton).setOnClickListener {
            EventBus.getDefault().post(VideoOperation.pause)
            showNextButton()
            postVerification()
        }

        // Next stays hidden until confirm has been pressed.
        requireView().findViewById<MaterialButton>(R.id.nextButton).visibility = View.GONE
        if (isLast)
            requireView().findViewById<MaterialButton>(R.id.nextButton).text = getString(R.string.four_step_next_complete)
        else
            requireView().findViewById<MaterialButton>(R.id.nextButton).text = getString(R.string.four_step_next)
        requireView().findViewById<MaterialButton>(R.id.nextButton).setOnClickListener {
            // NextFourStep carries no data; whoever receives it decides what comes next.
            EventBus.getDefault().post(NextFourStep())
        }
    }

    /**
     * Freezes the options through the adapter, then shows feedback: the observation stage shows
     * only the tips and scrolls to the top, while every other stage shows the answers, plus the
     * explanation when there is one, and scrolls to the bottom.
     */
    private fun showNextButton() {
        adapter.disableItems()
        when (fourStepStatus) {
            FourStepStatus.obervation -> {
                requireView().findViewById<TextView>(R.id.tipsTextView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.answersTextView).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.answersTitleTextView).visibility = View.GONE
                requireView().findViewById<View>(R.id.explanationLineView).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.explanationTextView).visibility = View.GONE
                // The delay lets the visibility changes lay out before scrolling; scrolling at
                // once would use the old content height. The view may be gone by then.
                requireView().findViewById<NestedScrollView>(R.id.scrollView)
                    .postDelayed({ view?.findViewById<NestedScrollView>(R.id.scrollView)?.scrollY = 0 }, 200)
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tipsTextView).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.answersTextView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.answersTitleTextView).visibility = View.VISIBLE
                if (explanation.isEmpty()) {
                    requireView().findViewById<View>(R.id.explanationLineView).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.explanationTextView).visibility = View.GONE
                } else {
                    requireView().findViewById<View>(R.id.explanationLineView).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.explanationTextView).visibility = View.VISIBLE
                }
                // Same 200 ms delay as above, scrolling down so the newly shown answers and
                // explanation come into view.
                requireView().findViewById<NestedScrollView>(R.id.scrollView).postDelayed(
                    { view?.findViewById<NestedScrollView>(R.id.scrollView)?.fullScroll(View.FOCUS_DOWN) },
                    200
                )
            }
        }

        // Confirm is hidden so this view cannot submit the answer a second time.
        requireView().findViewById<MaterialButton>(R.id.confirmButton).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.nextButton).visibility = View.VISIBLE
    }

    /**
     * Wraps the question id and the selected options as multipart fields and posts them to the
     * endpoint that matches the stage.
     */
    private fun postVerification() {
        val fourStepIdBody = Tools.generateMultipartField(fourStep.id)
        val selectedAnswersBody = Tools.generateMultipartField(selectedAnswers)
        var observable: Observable<Response<Void>>
        // A status outside these three throws a plain Exception, and it does so on the main thread
        // from within the confirm click.
        when (fourStepStatus) {
            FourStepStatus.obervation -> observable = appComponent().apiService()
                .postObservationVerificationV2(
                    fourStepIdBody,
                    selectedAnswersBody,
                    null,
                    null
                )
            FourStepStatus.imitation -> observable = appComponent().apiService()
                .postImitationVerificationV2(
                    fourStepIdBody,
                    selectedAnswersBody,
                    null,
                    null
                )
            FourStepStatus.verification -> observable = appComponent().apiService()
                .postDemonstrationVerificationV2(
                    fourStepIdBody,
                    selectedAnswersBody,
                    null,
                    null
                )
            else -> throw Exception()
        }
        // Declared before it is assigned so that the completion lambda can refer to it.
        var disposable: Disposable? = null
        // The subscription disposes itself once the request completes
        disposable = observable.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({

            }, {
                // Network or conversion failures are only logged; nothing is shown to the user.
                logE(it)
            }, {
                disposable?.dispose()
            })
    }
}
