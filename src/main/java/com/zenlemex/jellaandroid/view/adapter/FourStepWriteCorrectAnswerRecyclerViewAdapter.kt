/*
 * Shows a list of strings as rows, one per position, each inflated from the correct-answer item
 * layout and filled with its text. The list passed to the constructor is kept and changed in place
 * by resetItem, which then tells the RecyclerView to rebind every row.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zenlemex.jellaandroid.R

class FourStepWriteCorrectAnswerRecyclerViewAdapter (val context: Context, val items: ArrayList<String>) : RecyclerView.Adapter<FourStepWriteCorrectAnswerRecyclerViewAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val text = items[position]
        // With ?. a row whose layout has no R.id.textView is left blank instead of throwing.
        holder.textView?.text = text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_four_step_write_correct_answer, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView? = view.findViewById(R.id.textView)
    }

    fun resetItem(newItems: List<String>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
