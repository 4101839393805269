/*
 * Shows answer options as checkboxes for a choice question and forwards every check change to the
 * HolderClickListener with the option's position and text. Each holder that gets bound is
 * remembered in itemViews. disableItems uses that list to grey out the options after an answer,
 * and unClickOtherItems uses it to clear the other boxes so the caller can keep to a single
 * choice. Once disabled, later binds also come out disabled.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton

import com.zenlemex.jellaandroid.R

import java.util.ArrayList

class FourStepChoiceRecyclerViewAdapter(val context: Context,
                                        val items: ArrayList<String>,
                                        val itemClickListener: HolderClickListener) :
        RecyclerView.Adapter<FourStepChoiceRecyclerViewAdapter.ViewHolder>() {

    /**
     * Set only by disableItems and never cleared, so every bind after that shows disabled options.
     */
    private var disabled = false
    /**
     * Each holder passed to onBindViewHolder is appended, so a holder bound twice appears twice,
     * and disableItems and unClickOtherItems walk this list.
     */
    private var itemViews = ArrayList<ViewHolder>()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        holder.checkBox.text = item
        // Reports the position and text from this bind, and fires for programmatic changes too,
        // such as the unchecking done by unClickOtherItems.
        holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            itemClickListener.onClick(buttonView, position, isChecked, item) }

        if (disabled) {
            holder.checkBox.isEnabled = false
            // Only unchecked options get the lighter text, so the chosen answer stays readable.
            if (!holder.checkBox.isChecked) {
                holder.checkBox.setTextColor(ContextCompat.getColor(context, R.color.lightText3))
            }
        }

        itemViews.add(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_choice_option, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Replaces the options in place without calling any notify method, so the caller must refresh
     * the list.
     */
    fun resetItems(newItems: List<String>) {
        this.items.clear()
        this.items.addAll(newItems)
    }

    fun disableItems() {
        disabled = true

        itemViews.forEach {
            it.checkBox.isEnabled = false

            if (!it.checkBox.isChecked) {
                it.checkBox.setTextColor(ContextCompat.getColor(context, R.color.lightText3))
            }
        }
    }

    /**
     * Compares each stored checkbox by reference with the one passed in, and each box that goes
     * from checked to unchecked fires its own listener with isChecked false.
     */
    fun unClickOtherItems(compoundButton: CompoundButton) {

        itemViews.forEach {
            if (compoundButton != it.checkBox) {
                it.checkBox.isChecked = false
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox = view.findViewById<CheckBox>(R.id.checkBox)
    }

    interface HolderClickListener {
        fun onClick(compoundButton: CompoundButton, position: Int, isChecked: Boolean, option: String)
    }
}
