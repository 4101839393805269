package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import com.zenlemex.jellaandroid.R

/**
 * A thin line between the rows of a vertical list.
 */
class JellaDividerItemDecoration(context: Context) : DividerItemDecoration(context, VERTICAL) {
    init {
        ContextCompat.getDrawable(context, R.drawable.divider)?.let { setDrawable(it) }
    }
}
