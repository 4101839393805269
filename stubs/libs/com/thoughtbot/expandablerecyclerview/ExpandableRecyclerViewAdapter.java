/* Stand-in for the expandable-recycler-view library (not served by any registry here): only the
 * members this app calls. A RecyclerView adapter over a list of groups: each group is a row,
 * followed by its children's rows while it is expanded. Groups start collapsed; tapping a group
 * row expands or collapses it. The adapter reads the list it was given live, so after the caller
 * changes that list and calls notifyDataSetChanged() the rows follow it; which groups are
 * expanded is kept by group index (indexes past the new end are forgotten). */
package com.thoughtbot.expandablerecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_CHILD = 1;
    private static final int TYPE_GROUP = 2;

    private final List<? extends ExpandableGroup<?>> groups;
    private final Set<Integer> expandedGroups = new TreeSet<>();

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup<?>> groups) {
        this.groups = groups;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                forgetMissingGroups();
            }
        });
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup<?> group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup<?> group,
                                               int childIndex);

    @Override
    public int getItemCount() {
        int count = groups.size();
        for (int index : expandedGroups) {
            if (index < groups.size()) {
                count += groups.get(index).getItemCount();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            final GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(holder);
                }
            });
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] location = locate(position);
        ExpandableGroup<?> group = groups.get(location[0]);
        if (location[1] < 0) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, location[1]);
        }
    }

    /** Expands or collapses the group whose row the holder shows. */
    private void toggle(GroupViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int[] location = locate(position);
        if (location[1] >= 0) {
            return;
        }
        int groupIndex = location[0];
        int childCount = groups.get(groupIndex).getItemCount();
        if (expandedGroups.remove(groupIndex)) {
            holder.collapse();
            if (childCount > 0) {
                notifyItemRangeRemoved(position + 1, childCount);
            }
        } else {
            expandedGroups.add(groupIndex);
            holder.expand();
            if (childCount > 0) {
                notifyItemRangeInserted(position + 1, childCount);
            }
        }
    }

    /** {group index, child index} of a flat position; child index -1 for the group row itself. */
    private int[] locate(int flatPosition) {
        int position = 0;
        for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
            if (position == flatPosition) {
                return new int[]{groupIndex, -1};
            }
            position++;
            if (expandedGroups.contains(groupIndex)) {
                int childCount = groups.get(groupIndex).getItemCount();
                if (flatPosition < position + childCount) {
                    return new int[]{groupIndex, flatPosition - position};
                }
                position += childCount;
            }
        }
        throw new IndexOutOfBoundsException("position " + flatPosition + " of " + position);
    }

    private void forgetMissingGroups() {
        Iterator<Integer> iterator = expandedGroups.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() >= groups.size()) {
                iterator.remove();
            }
        }
    }
}
