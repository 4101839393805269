/*
 * Shows a review's scripts as a two-sided conversation: scripts whose role equals myRole use one
 * layout, and all others use a second. resetItem and addItem wrap each script with its view type,
 * and getItemViewType reads that type back. onCreateViewHolder and onBindViewHolder then pick the
 * holder class and click listener from it. A tap on either side reports the position and the
 * script to that side's listener.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.LocalReviewScript

class ReviewRecordRecyclerViewAdapter(val context: Context, val myRole: String, val myHolderClickListener: MyHolderClickListener, val otherHolderClickListener: OtherHolderClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each entry stores the view type chosen when it was added, and getItemViewType returns it
     * without comparing roles again.
     */
    private val items = ArrayList<ReviewScriptContainer>()
    /**
     * 0 marks scripts of myRole and 1 all others; onCreateViewHolder accepts only these two
     * values.
     */
    private var ME_VIEW_TYPE = 0
    private val OTHER_VIEW_TYPE = 1

    override fun getItemViewType(position: Int): Int {
        return items[position].roleType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val container = items[position]
        // The holder's type came from getItemViewType for this position, so the casts below match
        // the holder built in onCreateViewHolder.
        when (holder.itemViewType) {
            ME_VIEW_TYPE -> {
                val myHolder = holder as MyViewHolder
                myHolder.myContentTextView.text = container.localReviewScript.reviewScript.content
                myHolder.itemView.setOnClickListener { view: View ->
                    myHolderClickListener.onClick(view, position, container.localReviewScript)
                }
            }
            OTHER_VIEW_TYPE -> {
                val otherHolder = holder as OtherViewHolder
                otherHolder.otherContentTextView.text = container.localReviewScript.reviewScript.content
                otherHolder.itemView.setOnClickListener { view: View ->
                    otherHolderClickListener.onClick(view, position, container.localReviewScript)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val recyclerViewHolder: RecyclerView.ViewHolder
        when (viewType) {
            ME_VIEW_TYPE -> {
                recyclerViewHolder = MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_review_record_me, parent, false))
            }
            OTHER_VIEW_TYPE -> {
                recyclerViewHolder = OtherViewHolder(LayoutInflater.from(context).inflate(R.layout.item_review_record_other, parent, false))
            }
            else -> {
                // Any view type other than the two constants throws here; resetItem and addItem
                // only ever produce those two.
                throw Exception("Error viewType")
            }
        }
        return recyclerViewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun resetItem(newItems: List<LocalReviewScript>) {
        items.clear()
        for (newItem in newItems) {
            // Role matching is exact string equality; with myRole "A", scripts with roles A and B
            // get types 0 and 1, and a role differing only in case goes to the other side.
            if (newItem.reviewScript.role == myRole) {
                items.add(ReviewScriptContainer(ME_VIEW_TYPE, newItem))
            } else {
                items.add(ReviewScriptContainer(OTHER_VIEW_TYPE, newItem))
            }
        }
        notifyDataSetChanged()
    }

    fun addItem(newItem: LocalReviewScript) {
        if (newItem.reviewScript.role == myRole) {
            items.add(ReviewScriptContainer(ME_VIEW_TYPE, newItem))
        } else {
            items.add(ReviewScriptContainer(OTHER_VIEW_TYPE, newItem))
        }
        // Rebinds the whole list rather than only the newly appended last row.
        notifyDataSetChanged()
    }

    private class ReviewScriptContainer(var roleType: Int, var localReviewScript: LocalReviewScript)

    class MyViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val myContentTextView: TextView = view.findViewById(R.id.myContentTextView)
    }

    class OtherViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val otherContentTextView: TextView = view.findViewById(R.id.otherContentTextView)
    }

    interface MyHolderClickListener {
        fun onClick(view: View, position: Int, localReviewScript: LocalReviewScript)
    }

    interface OtherHolderClickListener {
        fun onClick(view: View, position: Int, localReviewScript: LocalReviewScript)
    }
}
