/*
 * Lists courses with cover images and checkboxes so the user can pick which courses to include,
 * and reports the picks through getCheckedCourseIds. Check state lives in checkedCourseIdsMap,
 * keyed by course id, rather than in the views, so it survives holder recycling. resetItem seeds
 * the map, the checkbox listener bound in onBindViewHolder updates it, and getCheckedCourseIds
 * reads it. Rows are sorted with CourseComparator, but the returned ids come back in HashMap
 * order, not row order.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.utils.comparator.CourseComparator
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

class CourseWordRecyclerViewAdapter(val context: Context, val items: ArrayList<Course>) :
        RecyclerView.Adapter<CourseWordRecyclerViewAdapter.ViewHolder>() {

    val options = RequestOptions()
            .placeholder(R.drawable.ic_placeholder_course)
            .error(R.drawable.ic_error)
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

    /**
     * Maps course id to its checked flag, and an id missing from the map is shown unchecked when
     * bound.
     */
    var checkedCourseIdsMap = HashMap<Int, Boolean>()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        Glide.with(context)
                .load(item.appCoverImage)
                .apply(options)
                .into(holder.courseWordImageView)

        // Only "opened" courses can be toggled. Any other status shows a disabled, unchecked
        // checkbox and a dimmed cover. A recycled holder's listener belongs to its earlier course,
        // so it is dropped before the checkbox is set.
        holder.courseCheckbox.setOnCheckedChangeListener(null)
        when (item.status) {
            "opened" -> {
                holder.courseCheckbox.isEnabled = true
                // Comparing with true turns both a missing key and false into an unchecked box.
                holder.courseCheckbox.isChecked = checkedCourseIdsMap[item.id] == true
                holder.courseWordImageView.alpha = 1f

                // Tapping anywhere on the row flips the checkbox, which fires the listener below
                // and records the new state in the map.
                holder.itemView?.setOnClickListener {
                    holder.courseCheckbox.isChecked = !holder.courseCheckbox.isChecked
                }

                // Attached after isChecked is restored above, so putting back the stored state
                // during bind does not write into the map.
                holder.courseCheckbox.setOnCheckedChangeListener { _, isChecked ->
                    checkedCourseIdsMap[item.id] = isChecked
                }
            }
            else -> {
                holder.courseCheckbox.isEnabled = false
                holder.courseCheckbox.isChecked = false
                holder.courseWordImageView.alpha = 0.65f
                holder.itemView?.setOnClickListener(null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_word_course, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Every opened course starts checked and every other course unchecked. For example, id 1
     * opened and id 2 with another status give {1=true, 2=false}, so getCheckedCourseIds returns
     * [1] until the user unchecks it. A repeated id keeps the value of its last occurrence.
     */
    fun resetItem(newItems: List<Course>) {
        this.checkedCourseIdsMap.clear()
        newItems.forEach { course -> this.checkedCourseIdsMap[course.id] = course.status == "opened" }

        this.items.clear()
        this.items.addAll(newItems)
        Collections.sort(this.items, CourseComparator())

        notifyDataSetChanged()
    }

    /**
     * Collects the keys whose flag is true, and the result is empty when nothing is checked or
     * resetItem has not run yet.
     */
    fun getCheckedCourseIds(): ArrayList<Int> {
        val checkedCourseIds = ArrayList<Int>()

        for ((k, v) in checkedCourseIdsMap) {
            if (v) {
                checkedCourseIds.add(k)
            }
        }

        return checkedCourseIds
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val courseWordImageView = view.findViewById<ImageView>(R.id.courseWordImageView)
        val courseCheckbox = view.findViewById<CheckBox>(R.id.courseCheckbox)
    }

    interface HolderClickListener {
        fun onClick(view: View, position: Int, course: Course)
    }
}
