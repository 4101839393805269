/*
 * Shows one step of a writing test for review: bitmaps read from temp image files sit in one
 * horizontal list, and the correct answer, split into single characters, sits in another, with the
 * explanations joined below. newInstance packs the step, its status, a last-step flag and the file
 * names into the arguments. onCreateView unpacks them before inflating, so the fields are ready
 * when onViewCreated fills the lists and sets visibility by status. The next and rewrite buttons
 * only post events on the default EventBus and do not navigate from here.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.FourStepStatus
import com.zenlemex.jellaandroid.model.backend.FourStep
import com.zenlemex.jellaandroid.model.event.NextFourStep
import com.zenlemex.jellaandroid.model.event.ReWriteButtonClick
import com.zenlemex.jellaandroid.utils.Tools
import com.zenlemex.jellaandroid.view.adapter.FourStepWriteCorrectAnswerRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.adapter.FourStepWriteMyAnswerRecyclerViewAdapter

import org.greenrobot.eventbus.EventBus

class FourStepTestWrite2Fragment : BaseFragment() {

    companion object {
        private const val EXTRA_FOUR_STEP = "EXTRA_FOUR_STEP"
        private const val EXTRA_STATUS = "EXTRA_STATUS"
        private const val IS_LAST = "IS_LAST"
        private const val EXTRA_FILE_NAME_ARRAY = "EXTRA_FILE_NAME_ARRAY"


        /**
         * The status is stored by its enum name so that onCreateView can rebuild it with valueOf.
         */
        fun newInstance(
            fourStep: FourStep,
            fourStepStatus: FourStepStatus,
            isLast: Boolean,
            fileNameArray: ArrayList<String>
        ): FourStepTestWrite2Fragment {
            return FourStepTestWrite2Fragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_FOUR_STEP, fourStep)
                    putString(EXTRA_STATUS, fourStepStatus.name)
                    putBoolean(IS_LAST, isLast)
                    putStringArrayList(EXTRA_FILE_NAME_ARRAY, fileNameArray)
                }
            }
        }
    }

    /**
     * These lateinit fields are set only in onCreateView, so reading them before that call throws.
     */
    private lateinit var fourStep: FourStep
    private lateinit var fourStepStatus: FourStepStatus
    private var isLast = false
    private lateinit var fileNameArray: ArrayList<String>


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The arguments are expected to come from newInstance. Each !! makes a missing bundle or a
        // missing value throw here rather than later.
        this.fourStep = arguments!!.getParcelable(EXTRA_FOUR_STEP)!!
        this.fourStepStatus = FourStepStatus.valueOf(arguments!!.getString(EXTRA_STATUS)!!)
        this.isLast = arguments!!.getBoolean(IS_LAST)
        this.fileNameArray = arguments!!.getStringArrayList(EXTRA_FILE_NAME_ARRAY)!!

        return inflater.inflate(R.layout.fragment_four_step_test_write_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bitmapList: ArrayList<Bitmap> = arrayListOf()

        // Bitmaps are added in the same order as fileNameArray, so the first list shows the images
        // in file order. An empty array gives an empty list.
        fileNameArray.forEach { fileName ->
            val file = appComponent().fileManager().getImageTempFile(fileName)
            val bitmap = Tools.readBitmapFromFile(file)
            bitmapList.add(bitmap)
        }

        // Draw myAnswerRecyclerView
        view.findViewById<RecyclerView>(R.id.myAnswerRecyclerView).layoutManager =
            LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.myAnswerRecyclerView).adapter =
            FourStepWriteMyAnswerRecyclerViewAdapter(activity!!, bitmapList)


        // Draw correctAnswerRecyclerView, one item per character of the answers
        val answerCharacterList: ArrayList<String> = arrayListOf()
        // Every answer string is split into one-character strings and all answers are flattened
        // into one list. For example, answers ["ab", "c"] give the items "a", "b", "c". A null
        // answers list leaves the correct-answer list empty.
        fourStep.answers?.forEach { answer ->
            answer.forEach {
                answerCharacterList.add(it.toString())
            }
        }
        view.findViewById<RecyclerView>(R.id.correctAnswerRecyclerView).layoutManager =
            LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.correctAnswerRecyclerView).adapter =
            FourStepWriteCorrectAnswerRecyclerViewAdapter(activity!!, answerCharacterList)


        // Draw explanationTextView
        var explanation = ""
        val explanations = fourStep.explanations
        // A newline goes between items but not after the last one, so ["x", "y"] becomes "x\ny". A
        // null list leaves explanation as an empty string.
        explanations?.forEachIndexed { index, s ->
            explanation += s
            if (index != explanations.size - 1) {
                explanation += "\n"
            }
        }
        view.findViewById<TextView>(R.id.explanationTextView).text = explanation


        // The obervation status shows only the tips and hides the answer card and the explanation.
        // Every other status hides the tips and shows the answer card.
        when (fourStepStatus) {
            FourStepStatus.obervation -> {
                view.findViewById<TextView>(R.id.tipsTextView).visibility = View.VISIBLE
                view.findViewById<View>(R.id.explanationLineView).visibility = View.GONE
                view.findViewById<TextView>(R.id.explanationTextView).visibility = View.GONE
                view.findViewById<CardView>(R.id.answerCardView).visibility = View.GONE
            }

            else -> {
                view.findViewById<TextView>(R.id.tipsTextView).visibility = View.GONE
                view.findViewById<CardView>(R.id.answerCardView).visibility = View.VISIBLE

                // The divider line and the explanation text are shown or hidden together, so an
                // empty explanation leaves no stray divider.
                if (explanation.isEmpty()) {
                    view.findViewById<View>(R.id.explanationLineView).visibility = View.GONE
                    view.findViewById<TextView>(R.id.explanationTextView).visibility = View.GONE
                } else {
                    view.findViewById<View>(R.id.explanationLineView).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.explanationTextView).visibility = View.VISIBLE
                }
            }
        }


        // The button label depends only on isLast; the click handler below stays the same in both
        // cases.
        if (isLast) {
            view.findViewById<MaterialButton>(R.id.nextButton).text =
                getString(R.string.four_step_next_complete)
        } else {
            view.findViewById<MaterialButton>(R.id.nextButton).text = getString(R.string.four_step_next)
        }


        // Each click posts a new NextFourStep event. Moving on is left to whoever subscribes to
        // it.
        view.findViewById<MaterialButton>(R.id.nextButton).setOnClickListener {
            EventBus.getDefault().post(NextFourStep())
        }

        // A ReWriteButtonClick event is posted the same way. The fragment itself does not clear or
        // reload the bitmaps.
        view.findViewById<ImageView>(R.id.reWriteButton).setOnClickListener {
            EventBus.getDefault().post(ReWriteButtonClick())
        }
    }
}
