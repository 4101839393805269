/*
 * Shows the FourStep's image in a box whose height is 9/16 of the screen width. Once the image
 * load has started, it waits 1.5 seconds and then posts ReadyToRecord on the default EventBus.
 * Build the fragment with newInstance, which stores the FourStep in its arguments. onCreateView
 * reads the FourStep back before onViewCreated sizes the box, starts the load and schedules the
 * event.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.FourStep
import com.zenlemex.jellaandroid.model.event.ReadyToRecord
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.fragment_four_step_source_image.view.*

import org.greenrobot.eventbus.EventBus

class FourStepSourceImageFragment : BaseFragment() {

    companion object {

        private const val EXTRA_FOUR_STEP = "EXTRA_FOUR_STEP"

        fun newInstance(fourStep: FourStep) = FourStepSourceImageFragment().apply {
            arguments = Bundle().apply {
                putParcelable(EXTRA_FOUR_STEP, fourStep)
            }
        }
    }

    private lateinit var fourStep: FourStep

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Throws if the arguments are missing or hold no FourStep, so the fragment must be built
        // through newInstance.
        fourStep = arguments?.getParcelable(EXTRA_FOUR_STEP)!!
        return inflater.inflate(R.layout.fragment_four_step_source_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both setLayoutHeight and loadImage call requireView, so they can only run from here on,
        // once the view exists.
        setLayoutHeight()
        loadImage()
        postReadyToRecord()
    }

    private fun postReadyToRecord() {
        // The event fires after a fixed 1500 ms delay. It does not wait for Glide to finish or
        // fail loading the image.
        Handler().postDelayed({
            EventBus.getDefault().post(ReadyToRecord())
        }, 1500)
    }

    private fun setLayoutHeight() {
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        // Integer math truncates the height; for example, a width of 1080 gives 1080 * 9 / 16 =
        // 607.
        val height = metrics.widthPixels * 9 / 16
        requireView().sourceBoxLayout.layoutParams.height = height
        requireView().sourceBoxLayout.requestLayout()
    }

    private fun loadImage() {
        // Create Glide Options
        val options = RequestOptions()
                .error(R.drawable.ic_error)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        // Load Image
        Glide.with(this).load(fourStep.image?:"").apply(options).into(requireView().imageView)
    }
}
