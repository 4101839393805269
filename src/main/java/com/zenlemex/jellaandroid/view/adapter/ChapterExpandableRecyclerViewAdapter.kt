/*
 * Shows a course as an expandable list of chapter rows, each holding section rows, on top of the
 * thoughtbot expandable RecyclerView adapter. ChapterGroup pairs a Chapter with its SectionDisplay
 * items. The library calls onBindGroupViewHolder for chapter rows and onBindChildViewHolder for
 * section rows, and the latter runs setupFourStepsProgress, setupReward and setupLock in that
 * order. All three read the shared course, whether it is paid and for the lock also its status, to
 * pick which progress bars, reward badge and lock icon show. Taps go to the
 * SectionHolderClickListener, and resetItem refills the shared list in place.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.SectionDisplay
import com.zenlemex.jellaandroid.model.backend.Chapter
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.Section
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

/**
 * The same chapterGroupList object goes to the base adapter, so the base adapter and this class
 * share one list, and resetItem must change that list rather than assign a new one.
 */
class ChapterExpandableRecyclerViewAdapter(
        val context: Context,
        val course: Course,
        var chapterGroupList: ArrayList<ChapterGroup>,
        private val sectionHolderClickListener: SectionHolderClickListener
) : ExpandableRecyclerViewAdapter<ChapterExpandableRecyclerViewAdapter.ChapterViewHolder, ChapterExpandableRecyclerViewAdapter.SectionViewHolder>(chapterGroupList) {

    /**
     * Holder for a chapter row, whose arrow turns when the library expands or collapses the group.
     */
    class ChapterViewHolder(view: View?) : GroupViewHolder(view) {
        /**
         * Both views are looked up once per inflated row and may be null, so every use goes
         * through a safe call and a missing view is skipped.
         */
        var chapterTitleTextView = view?.findViewById<TextView>(R.id.chapterTitleTextView)
        private var groupArrowImageView = view?.findViewById<ImageView>(R.id.groupArrowImageView)

        override fun expand() {
            animateExpand()
        }

        override fun collapse() {
            animateCollapse()
        }

        private fun animateExpand() {
            // Rotates about the arrow's centre from 360 to 180 degrees, and fillAfter keeps the
            // arrow at the final angle after the 300 ms run.
            val rotateAnimation = RotateAnimation(360f, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
            rotateAnimation.duration = 300
            rotateAnimation.fillAfter = true
            groupArrowImageView?.animation = rotateAnimation
        }

        private fun animateCollapse() {
            // The reverse of animateExpand, from 180 back to 360 degrees, which leaves the arrow
            // pointing as it did before expanding.
            val rotateAnimation = RotateAnimation(180f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
            rotateAnimation.duration = 300
            rotateAnimation.fillAfter = true
            groupArrowImageView?.animation = rotateAnimation
        }
    }

    /**
     * Holder for a section row: title, lock icon, reward badge and four step bars, each possibly
     * null and used only through safe calls.
     */
    class SectionViewHolder(view: View?) : ChildViewHolder(view) {
        var lockImageView = view?.findViewById<ImageView>(R.id.lockImageView)
        var sectionTitle = view?.findViewById<TextView>(R.id.sectionTitleTextView)
        var rewardImageView = view?.findViewById<ImageView>(R.id.rewardImageView)
        var itemObservationProgressView = view?.findViewById<View>(R.id.itemObservationProgressView)
        var itemUnderstandingProgressView = view?.findViewById<View>(R.id.itemUnderstandingProgressView)
        var itemImitationProgressView = view?.findViewById<View>(R.id.itemImitationProgressView)
        var itemVerificationProgressView = view?.findViewById<View>(R.id.itemVerificationProgressView)
    }

    /**
     * @property chapter A `Chapter` which this group is elaborating.
     * @property sectionDisplayList A list of `SectionDisplay`, the children, in a `ChapterGroup`.
     */
    class ChapterGroup(val chapter: Chapter, val sectionDisplayList: ArrayList<SectionDisplay>) : ExpandableGroup<SectionDisplay>(chapter.title, sectionDisplayList)

    /**
     * Chapter rows come from item_chapter, inflated without attaching so the RecyclerView can
     * place them.
     */
    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): ChapterViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_chapter, parent, false)
        return ChapterViewHolder(view)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): SectionViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_section, parent, false)
        return SectionViewHolder(view)
    }

    override fun onBindChildViewHolder(holder: SectionViewHolder, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {
        // The cast requires every group given to the base adapter to be a ChapterGroup;
        // items[childIndex] then reads the sectionDisplayList passed to its constructor.
        val chapterGroup = group as ChapterGroup
        val sectionDisplay = chapterGroup.items[childIndex]
        val section = sectionDisplay.section

        holder.sectionTitle?.text = sectionDisplay.showTitle

        setupFourStepsProgress(holder, section)

        setupReward(holder, section)

        // setupLock runs after the other two and replaces the row's click listener on every bind,
        // so a recycled holder reports the chapter, section and index it now shows.
        setupLock(holder, section, chapterGroup, sectionDisplay, childIndex)
    }

    override fun onBindGroupViewHolder(holder: ChapterViewHolder, flatPosition: Int, group: ExpandableGroup<*>?) {
        // Only a null group fails here, and then throws TypeCastException.
        val chapterGroup = group ?: throw TypeCastException("null cannot be cast to non-null type com.thoughtbot.expandablerecyclerview.models.ExpandableGroup<com.zenlemex.jellaandroid.view.adapter.ChapterExpandableRecyclerViewAdapter.ChapterGroup>")
        // The title is chapter.title, which ChapterGroup hands to ExpandableGroup as the group
        // title.
        holder.chapterTitleTextView?.text = chapterGroup.title
    }

    private fun setupLock(holder: SectionViewHolder, section: Section, chapterGroup: ChapterGroup, sectionDisplay: SectionDisplay, childIndex: Int) {
        /**
         * 如果section.free是true，表示就不會鎖了，所以要把lockImageView隱藏。
         * 如果section.free是false，再判斷課程的狀態，
         * 如果課程還沒啟動的話，不管是誰，都要顯示上鎖的圖示，
         * 如果課程已經啟動了，再看看是不是付費用戶，
         * 如果是付費用戶，就要把lockImageView隱藏，
         * 如果是免付費用戶，就要把lockImageView顯示出來。
         */

        if (section.free) {
            holder.lockImageView?.visibility = View.INVISIBLE
        } else {
            if (course.status != "opened") {
                holder.lockImageView?.visibility = View.VISIBLE
            } else {
                if (course.isPaid) {
                    holder.lockImageView?.visibility = View.INVISIBLE
                } else {
                    holder.lockImageView?.visibility = View.VISIBLE
                }
            }
        }

        // The lock state is read when the row is tapped, not when it is bound, so it reflects the
        // visibility set by the latest bind of this holder.
        holder.itemView.setOnClickListener {
            sectionHolderClickListener.onClick(
                    it,
                    chapterGroup.chapter,
                    sectionDisplay,
                    childIndex,
                    // 以上鎖圖示是否顯示來判斷是否上鎖。
                    holder.lockImageView?.visibility == View.VISIBLE
            )
        }
    }

    /**
     * The badge shows only for a paid course whose section progress exists and has reward set; for
     * example, a paid course with an intro section whose learningProgress.reward is true shows it.
     * In any other case it is hidden.
     */
    private fun setupReward(holder: SectionViewHolder, section: Section) {
        if (course.isPaid) {
            // A sectionType other than these three sets no visibility here, so the badge keeps
            // whatever visibility the recycled holder last had.
            when (section.sectionType) {
                "intro", "four_steps" -> {
                    // learningProgress is checked for null before the !! below, so that !! cannot
                    // throw here.
                    if (section.learningProgress == null) {
                        holder.rewardImageView?.visibility = View.INVISIBLE
                    } else {
                        if (section.learningProgress!!.reward) {
                            holder.rewardImageView?.visibility = View.VISIBLE
                        } else {
                            holder.rewardImageView?.visibility = View.INVISIBLE
                        }
                    }
                }
                "review" -> {
                    // Review sections take their reward from reviewProgress instead of
                    // learningProgress.
                    if (section.reviewProgress == null) {
                        holder.rewardImageView?.visibility = View.INVISIBLE
                    } else {
                        if (section.reviewProgress!!.reward) {
                            holder.rewardImageView?.visibility = View.VISIBLE
                        } else {
                            holder.rewardImageView?.visibility = View.INVISIBLE
                        }
                    }
                }
            }
        } else {
            holder.rewardImageView?.visibility = View.INVISIBLE
        }
    }

    /**
     * Sets the visibility and colour of the four step bars: fourStepProgress marks a step reached
     * and lightBg2 one not reached. An unpaid course hides all four, with GONE so they take no
     * space.
     */
    private fun setupFourStepsProgress(holder: SectionViewHolder, section: Section) {
        if (course.isPaid) {
            when (section.sectionType) {
                "intro" -> {
                    holder.itemObservationProgressView?.visibility = View.VISIBLE
                    holder.itemUnderstandingProgressView?.visibility = View.GONE
                    holder.itemImitationProgressView?.visibility = View.GONE
                    holder.itemVerificationProgressView?.visibility = View.GONE

                    if (section.learningProgress == null) {
                        holder.itemObservationProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.lightBg2))
                    } else {
                        if (section.learningProgress!!.status.contains("understanding")) {
                            holder.itemObservationProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.fourStepProgress))
                        } else {
                            holder.itemObservationProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.lightBg2))
                        }
                    }
                }
                "four_steps" -> {
                    holder.itemObservationProgressView?.visibility = View.VISIBLE
                    holder.itemUnderstandingProgressView?.visibility = View.VISIBLE
                    holder.itemImitationProgressView?.visibility = View.VISIBLE
                    holder.itemVerificationProgressView?.visibility = View.VISIBLE

                    // With no learningProgress all four bars are set light, because a recycled
                    // holder may still show another section's colours.
                    if (section.learningProgress == null) {
                        holder.itemObservationProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.lightBg2))
                        holder.itemUnderstandingProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.lightBg2))
                        holder.itemImitationProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.lightBg2))
                        holder.itemVerificationProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.lightBg2))
                    } else {
                        if (section.learningProgress!!.status.contains("obervation")) {
                            holder.itemObservationProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.fourStepProgress))
                        } else {
                            holder.itemObservationProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.lightBg2))
                        }

                        if (section.learningProgress!!.status.contains("understanding")) {
                            holder.itemUnderstandingProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.fourStepProgress))
                        } else {
                            holder.itemUnderstandingProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.lightBg2))
                        }

                        if (section.learningProgress!!.status.contains("imitation")) {
                            holder.itemImitationProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.fourStepProgress))
                        } else {
                            holder.itemImitationProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.lightBg2))
                        }

                        if (section.learningProgress!!.status.contains("verification")) {
                            holder.itemVerificationProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.fourStepProgress))
                        } else {
                            holder.itemVerificationProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.lightBg2))
                        }
                    }
                }
                "review" -> {
                    holder.itemObservationProgressView?.visibility = View.VISIBLE
                    holder.itemUnderstandingProgressView?.visibility = View.GONE
                    holder.itemImitationProgressView?.visibility = View.GONE
                    holder.itemVerificationProgressView?.visibility = View.GONE

                    if (section.reviewProgress == null) {
                        holder.itemObservationProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.lightBg2))
                    } else {
                        if (section.reviewProgress!!.reward) {
                            holder.itemObservationProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.fourStepProgress))
                        } else {
                            holder.itemObservationProgressView?.setBackgroundColor(ContextCompat.getColor(context, R.color.lightBg2))
                        }
                    }
                }
            }
        } else {
            holder.itemObservationProgressView?.visibility = View.GONE
            holder.itemUnderstandingProgressView?.visibility = View.GONE
            holder.itemImitationProgressView?.visibility = View.GONE
            holder.itemVerificationProgressView?.visibility = View.GONE
        }
    }

    /**
     * A method for reset items in `chapterGroupList`.
     */
    fun resetItem(newItems: List<ChapterGroup>) {
        // The list is cleared and refilled in place so the base adapter's reference sees the new
        // groups; passing chapterGroupList itself as newItems leaves it empty, because it is
        // cleared before being copied from.
        chapterGroupList.clear()
        chapterGroupList.addAll(newItems)
        // A full redraw follows, since any number of groups may have changed.
        notifyDataSetChanged()
    }

    /**
     * Receives each section tap. isLock is true when the lock icon was visible at tap time, and
     * sectionIndex is the section's index within its chapter, not its position in the flat list.
     */
    interface SectionHolderClickListener {
        fun onClick(view: View, chapter: Chapter, sectionDisplay: SectionDisplay, sectionIndex: Int, isLock: Boolean)
    }
}
