/*
 * Shows one typing question from a four-step test and sends the learner's typed answer to the
 * backend for checking. The companion's newInstance packs the question, its status, its position
 * and a last-item flag into the fragment's arguments. onCreateView reads them back, and
 * onViewCreated fills the views and wires the listeners. Pressing confirm pauses the video, locks
 * the input, reveals the tips or the answers through showNextButton and then calls
 * postVerification. The explanation field is filled in onViewCreated and read later by
 * showNextButton.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.FourStepStatus
import com.zenlemex.jellaandroid.model.app.VideoOperation
import com.zenlemex.jellaandroid.model.backend.FourStep
import com.zenlemex.jellaandroid.model.event.NextFourStep
import com.zenlemex.jellaandroid.utils.Tools

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_four_step_test_typing.*

import org.greenrobot.eventbus.EventBus

/**
 * Shows a single four-step typing question and submits the typed answer for verification.
 */
class FourStepTestTypingFragment : BaseFragment() {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreateView, which reads them
     * back.
     */
    companion object {
        private const val EXTRA_FOUR_STEP = "EXTRA_FOUR_STEP"
        private const val EXTRA_STATUS = "EXTRA_STATUS"
        private const val EXTRA_POSITION = "EXTRA_POSITION"
        private const val IS_LAST = "IS_LAST"

        fun newInstance(fourStep: FourStep, fourStepStatus: FourStepStatus, position: Int, isLast : Boolean): FourStepTestTypingFragment {
            val newInstance = FourStepTestTypingFragment()

            val args = Bundle()

            args.putParcelable(EXTRA_FOUR_STEP, fourStep)
            // The status is stored by enum name so onCreateView can rebuild it with
            // FourStepStatus.valueOf.
            args.putString(EXTRA_STATUS, fourStepStatus.name)
            args.putInt(EXTRA_POSITION, position)
            args.putBoolean(IS_LAST, isLast)

            newInstance.arguments = args
            return newInstance
        }
    }

    private var explanation = ""

    private lateinit var fourStep : FourStep

    private lateinit var fourStepStatus: FourStepStatus

    private var position = 0

    private var isLast = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The non-null assertions throw unless the fragment was built through newInstance, because
        // only newInstance sets these arguments.
        fourStep = arguments!!.getParcelable(EXTRA_FOUR_STEP)!!
        fourStepStatus = FourStepStatus.valueOf(arguments!!.getString(EXTRA_STATUS)!!)
        position = arguments!!.getInt(EXTRA_POSITION)
        isLast = arguments!!.getBoolean(IS_LAST)
        return inflater.inflate(R.layout.fragment_four_step_test_typing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The position is zero-based and shown one-based, so position 0 displays as "1".
        positionNumberTextView.text = getString(R.string.four_step_position_number, (position+1).toString())

        contentTextView.text = fourStep.content

        // Each answer is formatted through the placeholder string and joined with newlines, with
        // none after the last; for two answers the result is formatted A, a newline, then
        // formatted B. A null list leaves the text empty.
        var answersText = ""
        val answers = fourStep.answers
        answers?.let {
            it.forEachIndexed { index, answer ->
                answersText += getString(R.string.four_step_answer_placeholder, answer)
                if (index != answers.size - 1) {
                    answersText += "\n"
                }
            }
        }
        answersTextView.text = answersText

        val explanations = fourStep.explanations
        // The explanation is reset before joining so a repeated onViewCreated does not append
        // twice. It is kept in a field because showNextButton decides from its emptiness whether
        // to show the explanation views.
        explanation = ""
        explanations?.let {
            it.forEachIndexed { index, explanationStr ->
                explanation += explanationStr
                if (index != explanations.size - 1) {
                    explanation += "\n"
                }
            }
        }
        explanationTextView.text = explanation

        // The answers box and the tips stay hidden until the learner confirms an answer.
        answersBoxCardView.visibility = View.GONE

        tipsTextView.visibility = View.GONE

        // Confirm is enabled only while the input holds at least one character.
        myAnswerEditText.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable) {
                confirmButton.isEnabled = s.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // Confirm starts disabled because the input starts empty, and the watcher only reacts to
        // later edits.
        confirmButton.isEnabled = false
        // The input is locked before the answer is sent, so the text read in postVerification is
        // the one the learner confirmed.
        confirmButton.setOnClickListener {
            EventBus.getDefault().post(VideoOperation.pause)
            myAnswerEditText.isEnabled = false
            showNextButton()
            postVerification()
        }

        nextButton.visibility = View.GONE
        nextButton.setOnClickListener{
            EventBus.getDefault().post(NextFourStep())
        }
    }

    /**
     * Swaps confirm for next and reveals feedback by status: the observation status shows only the
     * tips and scrolls to the top, while every other status shows the answers and scrolls to the
     * bottom.
     */
    private fun showNextButton(){
        when(fourStepStatus) {
            FourStepStatus.obervation -> {
                tipsTextView.visibility = View.VISIBLE
                answersBoxCardView.visibility = View.GONE
                // The scroll runs 200 ms later and null-checks scrollView, since the view may be
                // gone by then.
                scrollView.postDelayed({scrollView?.scrollY = 0}, 200)
            }
            else -> {
                tipsTextView.visibility = View.GONE
                answersBoxCardView.visibility = View.VISIBLE
                answersTextView.visibility = View.VISIBLE
                answersTitleTextView.visibility = View.VISIBLE
                // An empty explanation hides both its divider line and its text.
                if (explanation.isEmpty()) {
                    explanationLineView.visibility = View.GONE
                    explanationTextView.visibility = View.GONE
                } else {
                    explanationLineView.visibility = View.VISIBLE
                    explanationTextView.visibility = View.VISIBLE
                }
                scrollView.postDelayed({scrollView?.fullScroll(View.FOCUS_DOWN)}, 200)
            }
        }

        confirmButton.visibility = View.GONE
        nextButton.visibility = View.VISIBLE
    }

    /**
     * Sends the typed text as a one-item answer list, turning the id and the list into multipart
     * fields, to the endpoint that matches the status. Any status without a matching endpoint
     * throws.
     */
    private fun postVerification() {
        val fourStepAnswers = ArrayList<String>()
        fourStepAnswers.add(myAnswerEditText.text.toString())
        val fourStepId = Tools.generateMultipartField(fourStep.id)
        val multipartAnswers = Tools.generateMultipartField(fourStepAnswers)
        val call = when (fourStepStatus) {
            FourStepStatus.obervation -> appComponent().apiService().postObservationVerificationV2(
                fourStepId,
                multipartAnswers,
                null,
                null
            )
            FourStepStatus.imitation -> appComponent().apiService().postImitationVerificationV2(
                fourStepId,
                multipartAnswers,
                null,
                null
            )
            FourStepStatus.verification -> appComponent().apiService()
                .postDemonstrationVerificationV2(fourStepId, multipartAnswers, null, null)
            else -> throw Exception()
        }

        // The variable is declared before it is assigned so the completion lambda can dispose its
        // own subscription. Success results are ignored and errors are only logged.
        var disposable : Disposable? = null
        disposable = call
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                {},
                {
                    logE(it)
                },
                {
                    disposable?.dispose()
                }
            )
    }
}
