/*
 * Shows a list of ReviewScriptByMyself entries in one of two row layouts: one for entries that
 * have a recorded audio path and one for entries that don't. getItemViewType picks a type code per
 * row, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it and adds a
 * click callback. Each item's highlight flag sets its row background. setItemHighlight and
 * cleanHighlight change that flag directly on the caller's list, then ask only for the affected
 * rows to be redrawn.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.ReviewScriptByMyself

import java.util.ArrayList

class ReviewResultScriptRecyclerViewAdapter(val context: Context,
                                            val items: ArrayList<ReviewScriptByMyself>,
                                            val holderClickListener: HolderClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The two view-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder.
     * onCreateViewHolder throws on any other code.
     */
    private var ME_VIEW_TYPE = 0
    private val OTHER_VIEW_TYPE = 1

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // A non-null myAudioFilePath selects the "me" layout. A null path falls through to the
        // "other" layout.
        if (item.myAudioFilePath != null) {
            return ME_VIEW_TYPE
        } else {
            return OTHER_VIEW_TYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        if (holder.itemViewType == ME_VIEW_TYPE) {
            val myHolder = holder as MyViewHolder
            myHolder.myRoleTextView.text = context.getString(R.string.review_role_placeholder, item.localReviewScript.reviewScript.role)
            myHolder.myContentTextView.text = item.localReviewScript.reviewScript.content

        } else if (holder.itemViewType == OTHER_VIEW_TYPE) {
            val otherHolder = holder as OtherViewHolder
            otherHolder.otherRoleTextView.text = context.getString(R.string.review_role_placeholder, item.localReviewScript.reviewScript.role)
            otherHolder.otherContentTextView.text = item.localReviewScript.reviewScript.content
        }

        // The listener is replaced on every bind, so a recycled view reports the position and item
        // from its latest bind.
        holder.itemView.setOnClickListener(View.OnClickListener {
            holderClickListener.onClick(it, position, item)
        })

        // Both branches set a background, so a recycled view never keeps the previous row's
        // highlight.
        if (item.highlight) {
            holder.itemView?.setBackgroundColor(ContextCompat.getColor(context, R.color.darkTranslucent))
        } else {
            holder.itemView?.setBackgroundResource(R.drawable.bg_dark_transparent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == ME_VIEW_TYPE) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_review_result_me, parent, false)
            holder = MyViewHolder(view)
        } else if (viewType == OTHER_VIEW_TYPE) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_review_result_other, parent, false)
            holder = OtherViewHolder(view)
        } else {
            // Reached only if a type code outside 0 and 1 is requested.
            throw Exception("Error viewType")
        }
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class MyViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val myRoleTextView = view.findViewById<TextView>(R.id.myRoleTextView)
        val myContentTextView = view.findViewById<TextView>(R.id.myContentTextView)
    }

    class OtherViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val otherRoleTextView = view.findViewById<TextView>(R.id.otherRoleTextView)
        val otherContentTextView = view.findViewById<TextView>(R.id.otherContentTextView)
    }

    interface HolderClickListener {
        fun onClick(view: View, position: Int, reviewScriptByMyself: ReviewScriptByMyself)
    }

    /**
     * Rows are matched by script id, not by object identity. Every row with that id is highlighted
     * and notified. Rows that were highlighted under another id are cleared. Example: ids [5, 7,
     * 9] with 7 highlighted, called for 9: index 1 is cleared, index 2 is set, and index 0 is not
     * rebound.
     */
    fun setItemHighlight(reviewScriptByMyself: ReviewScriptByMyself) {
        val length = items.size
        for (i: Int in 0 until length) {
            val item = items[i]
            if (item.localReviewScript.reviewScript.id == reviewScriptByMyself.localReviewScript.reviewScript.id) {
                item.highlight = true
                notifyItemChanged(i)
            } else {
                // Only rows that are currently highlighted are cleared and notified, which avoids
                // rebinding unchanged rows.
                if (item.highlight && item.localReviewScript.reviewScript.id != reviewScriptByMyself.localReviewScript.reviewScript.id) {
                    item.highlight = false
                    notifyItemChanged(i)
                }
            }
        }
    }

    /**
     * Clean the highlight state of all items.
     * */
    fun cleanHighlight() {
        items.forEach { it.highlight = false }
        // Every row may have changed, so the whole list is rebound instead of single positions.
        notifyDataSetChanged()
    }

    /**
     * Returns the index of the first row whose script id matches.
     */
    fun getItemPosition(reviewScriptByMyself: ReviewScriptByMyself): Int {
        val length = items.size
        for (i: Int in 0 until length) {
            if (items[i].localReviewScript.reviewScript.id == reviewScriptByMyself.localReviewScript.reviewScript.id) return i
        }
        // No match gives 0, so a caller cannot tell a missing item from a match at the first row.
        return 0
    }
}
