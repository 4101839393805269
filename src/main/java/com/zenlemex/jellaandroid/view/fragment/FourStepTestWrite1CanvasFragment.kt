/*
 * Shows one drawing page for a FourStep: a one-based position heading, the step's content, and a
 * freehand canvas with a thick stroke. Its FourStep, position and index come from arguments, so
 * instances must be built through newInstance. On page index 0 a tips panel stays visible until
 * the first touch, which also posts a video pause event; on other pages it is hidden at once. The
 * parent reads the drawing with getDrawViewBitmap and resets it with clearCanvas, and both need
 * the view to exist.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.VideoOperation
import com.zenlemex.jellaandroid.model.backend.FourStep
import com.divyanshu.draw.widget.DrawView

import org.greenrobot.eventbus.EventBus

class FourStepTestWrite1CanvasFragment : BaseFragment() {

    companion object {
        private const val EXTRA_FOUR_STEP = "EXTRA_FOUR_STEP"
        private const val EXTRA_INDEX = "EXTRA_INDEX"
        private const val EXTRA_POSITION = "EXTRA_POSITION"

        /**
         * Position is the step's place in the test and index is this page's slot in the pager;
         * keeping them in arguments lets the framework re-create the fragment with the same
         * values.
         */
        fun newInstance(fourStep: FourStep, position: Int, index: Int): FourStepTestWrite1CanvasFragment {
            val fragment = FourStepTestWrite1CanvasFragment()
            val args = Bundle()
            args.putParcelable(EXTRA_FOUR_STEP, fourStep)
            args.putInt(EXTRA_POSITION, position)
            args.putInt(EXTRA_INDEX, index)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var fourStep: FourStep
    private var index: Int = 0
    private var position: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The double-bang throws if the fragment was created without a FourStep argument, that is,
        // without newInstance.
        fourStep = arguments!!.getParcelable(EXTRA_FOUR_STEP)!!
        index = arguments!!.getInt(EXTRA_INDEX, 0)
        position = arguments!!.getInt(EXTRA_POSITION, 0)

        return inflater.inflate(R.layout.fragment_four_step_test_write_1_canvas, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Position is zero-based, so position 2 is shown as "3".
        requireView().findViewById<TextView>(R.id.positionNumberTextView).text = getString(R.string.four_step_position_number, (position + 1).toString())
        requireView().findViewById<TextView>(R.id.contentTextView).text = fourStep.content

        if (index != 0) {
            requireView().findViewById<LinearLayout>(R.id.tipsView).visibility = View.GONE
        }

        requireView().findViewById<DrawView>(R.id.drawView).setColor(ContextCompat.getColor(activity!!, R.color.darkBg))
        requireView().findViewById<DrawView>(R.id.drawView).setStrokeWidth(42.toFloat())
        // Returning false leaves the event unconsumed, so the DrawView still draws the stroke
        // while page 0 pauses the video and hides its tips on each down event.
        requireView().findViewById<DrawView>(R.id.drawView).setOnTouchListener { _, motionEvent ->
            if (index == 0) {
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    EventBus.getDefault().post(VideoOperation.pause)
                    requireView().findViewById<LinearLayout>(R.id.tipsView).visibility = View.GONE
                }
            }
            return@setOnTouchListener false
        }
    }

    fun getDrawViewBitmap(): Bitmap {
        return requireView().findViewById<DrawView>(R.id.drawView).bitmap
    }

    /**
     * The caller passes the pager's current item; only the page whose own index matches clears its
     * canvas, and page 0 also shows its tips again.
     */
    fun clearCanvas(index: Int) {
        if (index == this.index) {
            requireView().findViewById<DrawView>(R.id.drawView).clearCanvas()

            if (index == 0) {
                requireView().findViewById<LinearLayout>(R.id.tipsView).visibility = View.VISIBLE
            }
        }
    }

}
