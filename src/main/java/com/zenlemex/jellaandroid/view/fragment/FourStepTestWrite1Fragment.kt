/*
 * Hosts a non-swipeable pager of canvas pages for one FourStep, with one page per character across
 * all its answer strings, and moves between pages only through left and right buttons. Every
 * button first posts VideoOperation.pause, then moves the pager, posts WriteConfirmButtonClick, or
 * posts CanvasClear. This fragment subscribes to CanvasClear itself and hands the current page
 * index to the adapter. If there are no answer characters it posts AnswersNoneItems but still
 * builds an empty pager. The confirm button is enabled only on the last page, and getCanvasBitmaps
 * gathers the drawings through the adapter for the caller.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.VideoOperation
import com.zenlemex.jellaandroid.model.backend.FourStep
import com.zenlemex.jellaandroid.model.event.AnswersNoneItems
import com.zenlemex.jellaandroid.model.event.CanvasClear
import com.zenlemex.jellaandroid.model.event.WriteConfirmButtonClick
import com.zenlemex.jellaandroid.utils.NoSwipeViewPager
import com.zenlemex.jellaandroid.view.adapter.FourStepTestWrite1CanvasFragmentPagerAdapter
import com.rd.PageIndicatorView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FourStepTestWrite1Fragment : BaseFragment() {

    companion object {
        private const val EXTRA_FOUR_STEP = "EXTRA_FOUR_STEP"
        private const val EXTRA_POSITION = "EXTRA_POSITION"

        fun newInstance(fourStep: FourStep, position: Int): FourStepTestWrite1Fragment {
            val fragment = FourStepTestWrite1Fragment()
            val args = Bundle()
            args.putParcelable(EXTRA_FOUR_STEP, fourStep)
            args.putInt(EXTRA_POSITION, position)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var fourStep: FourStep
    private lateinit var fourStepTestWrite1CanvasFragmentPagerAdapter: FourStepTestWrite1CanvasFragmentPagerAdapter
    private var position: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fourStep = arguments!!.getParcelable(EXTRA_FOUR_STEP)!!
        position = arguments!!.getInt(EXTRA_POSITION)

        return inflater.inflate(R.layout.fragment_four_step_test_write_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pages are counted by characters, not by answers: answers "ab" and "cde" give 5 pages,
        // and null answers give 0.
        val numberOfAnswers = fourStep.answers?.sumBy { it.length } ?: 0
        // The limit equals the page count, so every canvas page stays attached and its bitmap
        // stays readable when getCanvasBitmaps runs.
        requireView().findViewById<NoSwipeViewPager>(R.id.noSwipeViewPager).offscreenPageLimit = numberOfAnswers

        // Execution continues after the post, so the adapter and listeners are still set up with a
        // count of 0.
        if (numberOfAnswers == 0) {
            // Take a shortcut from here if there is no answers required for FourStep Test Write
            EventBus.getDefault().post(AnswersNoneItems())
        }

        // The activity's fragment manager is passed, so the canvas pages belong to the activity's
        // manager rather than to this fragment's child manager.
        fourStepTestWrite1CanvasFragmentPagerAdapter = FourStepTestWrite1CanvasFragmentPagerAdapter(activity?.supportFragmentManager, numberOfAnswers, fourStep, position)
        requireView().findViewById<NoSwipeViewPager>(R.id.noSwipeViewPager).adapter = fourStepTestWrite1CanvasFragmentPagerAdapter
        requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorView).setViewPager(requireView().findViewById<NoSwipeViewPager>(R.id.noSwipeViewPager))
        requireView().findViewById<NoSwipeViewPager>(R.id.noSwipeViewPager).addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {}
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                    // Both helpers must run on every page change so the arrows and confirm button
                    // match the new page.
                    override fun onPageSelected(currentItem: Int) {
                        enableLeftRightButton(currentItem)
                        enableWriteConfirmButton(currentItem)
                    }
                }
        )

        // The listener fires only on later changes, so the starting page's button state is set
        // here.
        enableLeftRightButton(requireView().findViewById<NoSwipeViewPager>(R.id.noSwipeViewPager).currentItem)
        enableWriteConfirmButton(requireView().findViewById<NoSwipeViewPager>(R.id.noSwipeViewPager).currentItem)

        requireView().findViewById<ImageView>(R.id.leftButton).setOnClickListener {
            EventBus.getDefault().post(VideoOperation.pause)
            // The left arrow is hidden and disabled on page 0, and the right arrow on the last
            // page, so these steps stay within 0..count-1.
            requireView().findViewById<NoSwipeViewPager>(R.id.noSwipeViewPager).currentItem = requireView().findViewById<NoSwipeViewPager>(R.id.noSwipeViewPager).currentItem - 1
        }

        requireView().findViewById<ImageView>(R.id.rightButton).setOnClickListener {
            EventBus.getDefault().post(VideoOperation.pause)
            requireView().findViewById<NoSwipeViewPager>(R.id.noSwipeViewPager).currentItem = requireView().findViewById<NoSwipeViewPager>(R.id.noSwipeViewPager).currentItem + 1
        }

        requireView().findViewById<MaterialButton>(R.id.confirmButton).setOnClickListener {
            EventBus.getDefault().post(VideoOperation.pause)
            EventBus.getDefault().post(WriteConfirmButtonClick())
        }

        requireView().findViewById<ImageView>(R.id.clearButton).setOnClickListener {
            EventBus.getDefault().post(VideoOperation.pause)
            // This fragment's own onEvent receives this event, so only the visible page is
            // cleared.
            EventBus.getDefault().post(CanvasClear())
        }

        // Registration comes after the adapter is assigned, because onEvent uses it; unregistering
        // before super in onDestroyView keeps events from reaching a fragment whose view is gone,
        // where requireView would throw.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun enableWriteConfirmButton(currentItem: Int) {
        // With 4 pages only item 3 enables confirm, and with 1 page item 0 does; with 0 pages the
        // count-1 of -1 never matches, so confirm stays disabled.
        requireView().findViewById<MaterialButton>(R.id.confirmButton).isEnabled = currentItem == fourStepTestWrite1CanvasFragmentPagerAdapter.count - 1
    }


    private fun enableLeftRightButton(currentItem: Int) {
        // The single-page branch must come first, or a one-page pager would match currentItem == 0
        // and show an enabled right arrow with nowhere to go.
        if (fourStepTestWrite1CanvasFragmentPagerAdapter.count == 1) {
            requireView().findViewById<ImageView>(R.id.leftButton).isEnabled = false
            requireView().findViewById<ImageView>(R.id.leftButton).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.rightButton).isEnabled = false
            requireView().findViewById<ImageView>(R.id.rightButton).visibility = View.INVISIBLE
        } else if (currentItem == 0) {
            requireView().findViewById<ImageView>(R.id.leftButton).isEnabled = false
            requireView().findViewById<ImageView>(R.id.leftButton).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.rightButton).isEnabled = true
            requireView().findViewById<ImageView>(R.id.rightButton).visibility = View.VISIBLE
        } else if (currentItem == fourStepTestWrite1CanvasFragmentPagerAdapter.count - 1) {
            requireView().findViewById<ImageView>(R.id.leftButton).isEnabled = true
            requireView().findViewById<ImageView>(R.id.leftButton).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.rightButton).isEnabled = false
            requireView().findViewById<ImageView>(R.id.rightButton).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.leftButton).isEnabled = true
            requireView().findViewById<ImageView>(R.id.leftButton).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.rightButton).isEnabled = true
            requireView().findViewById<ImageView>(R.id.rightButton).visibility = View.VISIBLE
        }
    }

    fun getCanvasBitmaps(): ArrayList<Bitmap> {
        // Entries the adapter reports as null are dropped, so the list can be shorter than the
        // page count and its positions may not line up with page indices.
        return ArrayList(fourStepTestWrite1CanvasFragmentPagerAdapter.getCanvasBitmaps().filterNotNull())
    }

    @Subscribe
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: CanvasClear) {
        fourStepTestWrite1CanvasFragmentPagerAdapter.clearCanvasBitmap(requireView().findViewById<NoSwipeViewPager>(R.id.noSwipeViewPager).currentItem)
    }

}
