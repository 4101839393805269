/*
 * Shows a course's scenarios as cards, each with a Glide-loaded cover, a title, a section progress
 * bar and a lock overlay. onBindViewHolder fills the text and image, then setupProgress and
 * setupLock apply state that depends on both the scenario and the adapter's course. Progress
 * counts only for a paid course, and the lock decides the isLock value that a tap reports.
 * resetItem refills the same items list the adapter was built with and sorts it with
 * ScenarioComparator before redrawing.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.Scenario
import com.zenlemex.jellaandroid.utils.comparator.ScenarioComparator
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.util.Collections

/**
 * items is changed in place by resetItem, so the list the caller passed in changes too.
 */
class ScenarioRecyclerViewAdapter(val context: Context,
                                  val course: Course,
                                  val items: ArrayList<Scenario>,
                                  val holderClickListener: HolderClickListener) : RecyclerView.Adapter<ScenarioRecyclerViewAdapter.ViewHolder>() {

    interface HolderClickListener {
        /**
         * isLock is true when the row's lock icon was visible at bind time.
         */
        fun onClick(view: View, position: Int, scenario: Scenario, isLock: Boolean)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView? = view.findViewById(R.id.titleTextView)
        val lockImageView = view.findViewById<ImageView>(R.id.lockImageView)
        val maskView = view.findViewById<FrameLayout>(R.id.maskView)

        // Scenario Image
        val scenarioImageView = view.findViewById<ImageView>(R.id.scenarioImageView)

        // ProgressBar
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        val completedSectionsCountTextView: TextView? = view.findViewById(R.id.completedSectionsCountTextView)
        val totalSectionsCountTextView: TextView? = view.findViewById(R.id.totalSectionsCountTextView)
    }

    // Support Glide
    val options: RequestOptions = RequestOptions()
            .placeholder(R.drawable.ic_placeholder_course)
            .error(R.drawable.ic_error)
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val scenario = items[position]
        // The shared options show a placeholder while the cover loads and an error drawable if
        // loading fails.
        Glide.with(context)
                .load(scenario.coverImage)
                .apply(options)
                .into(holder.scenarioImageView)
        holder.titleTextView?.text = scenario.title
        holder.totalSectionsCountTextView?.text = scenario.totalSectionsCount.toString()
        // max is set before setupProgress sets progress because ProgressBar clamps progress to
        // max, so a count above the previous row's max would otherwise be cut short.
        holder.progressBar.max = scenario.totalSectionsCount

        setupProgress(holder, scenario)
        setupLock(holder, scenario, position)
    }


    private fun setupProgress(holder: ViewHolder, scenario: Scenario) {
        // An unpaid course always shows zero progress, whatever count the scenario holds.
        if (!course.isPaid) {
            holder.progressBar.progress = 0
            holder.completedSectionsCountTextView?.text = "0"
        } else {
            // A null count shows zero, so a recycled row never keeps the previous scenario's count.
            (scenario.completedSectionCount ?: 0).let {
                holder.progressBar.progress = it
                holder.completedSectionsCountTextView?.text = it.toString()
            }
        }
    }


    private fun setupLock(holder: ViewHolder, scenario: Scenario, position: Int) {
        // 只要是免费的，永远不会Lock
        if (scenario.free) {
            holder.maskView.visibility = View.GONE
            holder.lockImageView.visibility = View.GONE
        } else {
            // A non-free scenario is unlocked only when the status equals "opened" and the course
            // is paid. For example, an opened but unpaid course, or any other status, shows the
            // mask and lock.
            if (course.status == "opened") {
                if (course.isPaid) {
                    holder.maskView.visibility = View.GONE
                    holder.lockImageView.visibility = View.GONE
                } else {
                    holder.maskView.visibility = View.VISIBLE
                    holder.lockImageView.visibility = View.VISIBLE
                }
            } else {
                holder.maskView.visibility = View.VISIBLE
                holder.lockImageView.visibility = View.VISIBLE
            }
        }

        // isLock is read back from the icon that was just set, so it always matches what the row
        // displays.
        val isLock = holder.lockImageView?.visibility == View.VISIBLE
        // The listener is replaced on every bind, so a recycled row reports its current scenario
        // and position rather than those of the row it showed before.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                holderClickListener.onClick(view, position, scenario, isLock)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_scenario, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @Suppress("UNCHECKED_CAST")
    fun resetItem(newItems: List<Scenario>) {
        items.clear()
        items.addAll(newItems)

        // Sorting comes after the refill and before the notify, so rows are drawn in
        // ScenarioComparator order.
        Collections.sort(items, ScenarioComparator())
        notifyDataSetChanged()
    }
}
