/*
 * Pages through a fixed set of Welcome items, building a new WelcomeFragment from the Welcome at
 * each index; the page count is the number of items passed to the constructor.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.zenlemex.jellaandroid.model.app.Welcome
import com.zenlemex.jellaandroid.view.fragment.WelcomeFragment

class WelcomeFragmentPagerAdapter(fm: FragmentManager?, vararg private val welcomeArray: Welcome): FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment? {
        return WelcomeFragment.newInstance(welcomeArray[position])
    }

    override fun getCount(): Int {
        return welcomeArray.size
    }
}
