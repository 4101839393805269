/*
 * Shows one button per distinct role among a list of review scripts and reports taps on them.
 * resetItem filters the input down to the first script of each role and rebinds. onBindViewHolder
 * labels each button with its role and forwards clicks to the HolderClickListener with the
 * position and the role string.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.support.design.button.MaterialButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.LocalReviewScript

class ReviewChooseRoleOptionRecyclerViewAdapter(val context: Context, val holderClickListener: HolderClickListener): RecyclerView.Adapter<ReviewChooseRoleOptionRecyclerViewAdapter.ViewHolder>() {

    private val items = ArrayList<LocalReviewScript>()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.roleButton.text = item.reviewScript.role
        holder.roleButton.setOnClickListener { view: View ->
            holderClickListener.onClick(view, position, item.reviewScript.role)
        }
        // Tinting is applied only from Lollipop on; below that, this code sets no tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // ColorStateList picks the first state set that matches, so a pressed or
            // long-pressable button gets the accent color and any other enabled button gets white.
            val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(android.R.attr.state_long_pressable), intArrayOf(android.R.attr.state_enabled))
            val colors = intArrayOf(ContextCompat.getColor(context, com.zenlemex.jellaandroid.R.color.colorAccent), ContextCompat.getColor(context, com.zenlemex.jellaandroid.R.color.colorAccent), ContextCompat.getColor(context, com.zenlemex.jellaandroid.R.color.white))
            val colorStateList = ColorStateList(states, colors)
            holder.roleButton.supportBackgroundTintList = colorStateList
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_review_choose_role, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun resetItem(reviewScriptList: ArrayList<LocalReviewScript>) {
        items.clear()
        // Keep only the first script of each role
        for (item in reviewScriptList) {
            // For roles A, B, A, the third script finds A already kept and is skipped, leaving A
            // then B in input order; each input scans all kept items.
            var roleExist = false
            for (existItem in items) {
                if (item.reviewScript.role == existItem.reviewScript.role) {
                    roleExist = true
                }
            }
            if (!roleExist) {
                items.add(item)
            }
        }
        // Runs even for an empty input, which clears all buttons.
        notifyDataSetChanged()
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val roleButton: MaterialButton = view.findViewById(R.id.roleButton)
    }

    interface HolderClickListener {
        fun onClick(view: View, position: Int, role: String)
    }
}
