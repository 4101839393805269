/* Stand-in for the expandable-recycler-view library (not served by any registry here): only the
 * members this app calls. A group: a title and the list of its child items (the list given, not
 * a copy). */
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableGroup<T> {

    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    /** Number of child items (0 for no list). */
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
