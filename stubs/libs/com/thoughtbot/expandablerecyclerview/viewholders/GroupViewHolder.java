/* Stand-in for the expandable-recycler-view library (not served by any registry here): only the
 * members this app calls. The holder of a group row; a tap on the row expands or collapses the
 * group, and expand() / collapse() are called on the tapped holder as that happens. */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GroupViewHolder extends RecyclerView.ViewHolder {

    public GroupViewHolder(View itemView) {
        super(itemView);
    }

    /** Called when a tap on this row expands its group. */
    public void expand() {
    }

    /** Called when a tap on this row collapses its group. */
    public void collapse() {
    }
}
