/*
 * Shows a list of courses as cards, each with a cover image loaded by Glide and a paid or not-paid
 * label, and hands taps back to the HolderClickListener given at construction. The adapter keeps
 * the caller's ArrayList and changes it in place, and resetItem replaces its contents, sorts them
 * with CourseComparator and redraws every row.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.utils.comparator.CourseComparator
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList
import java.util.Collections

class CourseRecyclerViewAdapter(val context: Context,
                                val items: ArrayList<Course>,
                                val holderClickListener: HolderClickListener) :
        RecyclerView.Adapter<CourseRecyclerViewAdapter.ViewHolder>() {

    /**
     * Shared by every bind: Glide shows the placeholder while the cover loads and the error
     * drawable if loading fails, and AUTOMATIC lets Glide choose what to keep in its disk cache.
     */
    val options = RequestOptions()
            .placeholder(R.drawable.ic_placeholder_course)
            .error(R.drawable.ic_error)
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        Glide.with(context)
                .load(item.appCoverImage)
                .apply(options)
                .into(holder.courseImageView)

        // The lambda captures the position and course of this bind, so a tap reports the index the
        // row had when it was last bound.
        holder.itemView?.setOnClickListener { view -> holderClickListener.onClick(view, position, item) }

        // Both branches set the label, so a recycled holder never keeps the text of the course it
        // showed before.
        if (item.isPaid) {
            holder.tipsTextView?.text = context.getString(R.string.choose_course_item_paid)
        } else {
            holder.tipsTextView?.text = context.getString(R.string.choose_course_item_not_paid)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_course, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Clearing and refilling the same list keeps the reference the constructor received, and
     * notifyDataSetChanged redraws all rows because the sort can move any course to a new
     * position.
     */
    fun resetItem(newItems: List<Course>) {
        this.items.clear()
        this.items.addAll(newItems)
        Collections.sort(this.items, CourseComparator())

        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tipsTextView = view.findViewById<TextView>(R.id.tipsTextView)
        val courseImageView = view.findViewById<ImageView>(R.id.courseImageView)
    }

    interface HolderClickListener {
        fun onClick(view: View, position: Int, course: Course)
    }
}
