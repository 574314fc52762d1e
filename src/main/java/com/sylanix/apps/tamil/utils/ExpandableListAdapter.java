/*
 * Supplies a two-level menu to an ExpandableListView. Groups come from the header title list, and
 * each group's rows come from the map entry keyed by its group position. The row matching the
 * current section and chapter shows a bullet. Rows reuse recycled views, and ids are simply
 * positions, which is why stable ids are reported as false.
 */
package com.sylanix.apps.tamil.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sylanix.apps.tamil.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final List<String> headerTitles;
    /**
     * Every group position from 0 to the header count minus one needs an entry here, since
     * children are looked up by that Integer key.
     */
    private final HashMap<Integer, List<String>> menuTitles;
    private LayoutInflater layoutInflater;
    /**
     * Section and chapter indexes are 1-based, unlike the 0-based list positions they are compared
     * with.
     */
    private int sectionIndex;
    private int chapterIndex;

    public ExpandableListAdapter(Context context, List<String> lstGroups, HashMap<Integer, List<String>> lstMenuItems, int secIndex, int chapIndex) {
        headerTitles = lstGroups;
        menuTitles = lstMenuItems;
        sectionIndex = secIndex;
        chapterIndex = chapIndex;

        // Layout Inflater
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The new value shows only when rows are bound again, for example after notifyDataSetChanged.
     */
    public void setSectionIndex(int value) {
        this.sectionIndex = value;
    }

    public void setChapterIndex(int value) {
        this.chapterIndex = value;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // returns values of second level depending on group position and first level position
        return this.menuTitles.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.menu_item_fragment, null);
        }

        TextView txtListChild = convertView.findViewById(R.id.lbl_list_item);

        txtListChild.setText(childText);
        // Example: section 2, chapter 3 marks group 1, child 2. An index of 0 matches no row, so
        // no bullet shows.
        if (sectionIndex - 1 == groupPosition && chapterIndex - 1 == childPosition) {
            convertView.findViewById(R.id.img_bullet).setVisibility(View.VISIBLE);
        } else {
            // Both branches set visibility because a recycled row may still show the bullet from
            // an earlier binding. INVISIBLE keeps the bullet's space, so the text stays aligned.
            convertView.findViewById(R.id.img_bullet).setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // returns Second Level items of each section ie first level count
        return this.menuTitles.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        // returns header titles of first level
        return this.headerTitles.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public int getGroupCount() {

        // returns count of First Level items
        return this.headerTitles.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        String headerTitle = (String) getGroup(groupPosition);

        // A recycled group view is reused and only its text is replaced.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.menu_group_fragment, null);
        }

        TextView lblListHeader = convertView.findViewById(R.id.lbl_list_header);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
