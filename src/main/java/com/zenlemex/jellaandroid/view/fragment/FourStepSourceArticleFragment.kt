package com.zenlemex.jellaandroid.view.fragment

import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.FourStep
import com.zenlemex.jellaandroid.model.event.ReadyToRecord
import org.greenrobot.eventbus.EventBus

/**
 * A simple [Fragment] subclass.
 * Use the [FourStepSourceArticleFragment.Companion.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class FourStepSourceArticleFragment : BaseFragment() {

    /**
     * This is set in onCreateView from arguments.
     */
    private lateinit var fourStep: FourStep

    /**
     * The fragment must be built with newInstance. Otherwise the !! on arguments or on the
     * parcelable throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        fourStep = arguments!!.getParcelable(EXTRA_FOUR_STEP)!!
        return inflater.inflate(R.layout.fragment_four_step_source_article, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // this.view is available here because onCreateView has already returned.
        val textView = this.view!!.findViewById<TextView>(R.id.textView)
        textView.text = fourStep.article

        setLayoutHeight()
        postReadyToRecord()
    }

    private fun postReadyToRecord() {
        // This posts ReadyToRecord 1500 ms after the view is created. Nothing cancels it if the
        // fragment goes away first.
        Handler().postDelayed({
            EventBus.getDefault().post(ReadyToRecord())
        }, 1500)
    }

    // change to 16 : 9 format
    private fun setLayoutHeight() {
        val displayMetrics = DisplayMetrics()
        val windowManager = activity!!.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // The height is width * 9 / 16. For example, 1080 px wide gives 607 px, since integer
        // division drops the .5.
        val height = displayMetrics.widthPixels * 9 / 16
        val layout = view!!.findViewById<FrameLayout>(R.id.sourceBoxLayout)
        // This changes the existing layout params in place, so requestLayout() is needed for it to
        // take effect.
        layout.layoutParams.height = height
        view!!.findViewById<FrameLayout>(R.id.sourceBoxLayout).requestLayout()
    }



    companion object {

        private const val EXTRA_FOUR_STEP = "EXTRA_FOUR_STEP"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param fourStep the step whose article is shown
         * @return A new instance of fragment FourStepSourceArticleFragment.
         */
        fun newInstance(fourStep: FourStep) =
                FourStepSourceArticleFragment().apply {
                    // The step is kept in the arguments Bundle, so a recreated fragment can read
                    // it back in onCreateView.
                    arguments = Bundle().apply {
                        putParcelable(EXTRA_FOUR_STEP, fourStep)
                    }
                }
    }
}
