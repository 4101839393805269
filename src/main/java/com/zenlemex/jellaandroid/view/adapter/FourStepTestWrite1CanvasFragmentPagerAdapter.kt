/*
 * Pages a fixed number of FourStepTestWrite1CanvasFragment drawing canvases for one FourStep and
 * gathers their drawings. Each fragment made by getItem is also kept in fragments, which
 * getCanvasBitmaps and clearCanvasBitmap walk in creation order.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.graphics.Bitmap
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.zenlemex.jellaandroid.model.backend.FourStep
import com.zenlemex.jellaandroid.view.fragment.FourStepTestWrite1CanvasFragment

import java.util.ArrayList

class FourStepTestWrite1CanvasFragmentPagerAdapter(fm: FragmentManager?, private val count: Int,
                                                   private val fourStep: FourStep, private val position: Int)
    : FragmentStatePagerAdapter(fm) {

    /**
     * Grows on every getItem call, including when the pager recreates a page it had dropped.
     */
    private val fragments = ArrayList<FourStepTestWrite1CanvasFragment>()

    override fun getItem(position: Int): Fragment? {
        // this.position is the constructor's value, shared by every page, while position is the
        // index of the page being created.
        val fragment = FourStepTestWrite1CanvasFragment.newInstance(fourStep, this.position, position)
        fragments.add(fragment)
        return fragment
    }

    override fun getCount(): Int {
        return count
    }

    /**
     * Returns one entry per created fragment in creation order, with null wherever
     * getDrawViewBitmap returns null.
     */
    fun getCanvasBitmaps(): ArrayList<Bitmap?> {
        val bitmaps = ArrayList<Bitmap?>()
        fragments.forEach { bitmaps.add(it.getDrawViewBitmap()) }
        return bitmaps
    }

    /**
     * Passes index to clearCanvas on every created fragment, not only on the fragment for that
     * page.
     */
    fun clearCanvasBitmap(index: Int) {
        fragments.forEach { it.clearCanvas(index) }
    }
}
