package com.fenberio.thiefguard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.techatmosphere.expandablenavigation.model.ChildModel;
import com.techatmosphere.expandablenavigation.model.HeaderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer menu of headers (title and icon) with optional children. Group and child ids are their
 * positions. The selected row is drawn on a light grey background.
 */
public class ExpandableNavigationListView extends ExpandableListView {
    private static final int SELECTED_COLOR = 0xFFDDDDDD;

    private Context context;
    private final List<HeaderModel> headerModels = new ArrayList<>();
    private NavigationAdapter adapter;
    private int selectedGroup = -1;
    private int selectedChild = -1;

    public ExpandableNavigationListView(Context context) {
        super(context);
    }

    public ExpandableNavigationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableNavigationListView init(Context context) {
        this.context = context;
        return this;
    }

    public ExpandableNavigationListView addHeaderModel(HeaderModel headerModel) {
        headerModels.add(headerModel);
        return this;
    }

    /**
     * Sets the adapter over the headers added so far. The default group indicator is removed:
     * it would draw over the header icons.
     */
    public ExpandableNavigationListView build() {
        adapter = new NavigationAdapter();
        setGroupIndicator(null);
        setAdapter(adapter);
        return this;
    }

    public ExpandableNavigationListView addOnGroupClickListener(OnGroupClickListener listener) {
        setOnGroupClickListener(listener);
        return this;
    }

    public ExpandableNavigationListView addOnChildClickListener(OnChildClickListener listener) {
        setOnChildClickListener(listener);
        return this;
    }

    public void setSelected(int groupPos) {
        setSelected(groupPos, -1);
    }

    public void setSelected(int groupPos, int childPos) {
        selectedGroup = groupPos;
        selectedChild = childPos;
        adapter.notifyDataSetChanged();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private TextView rowView(View convertView) {
        if (convertView != null) {
            return (TextView) convertView;
        }
        TextView textView = new TextView(context);
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return textView;
    }

    private class NavigationAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return headerModels.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return headerModels.get(groupPosition).getChildModelList().size();
        }

        @Override
        public HeaderModel getGroup(int groupPosition) {
            return headerModels.get(groupPosition);
        }

        @Override
        public ChildModel getChild(int groupPosition, int childPosition) {
            return headerModels.get(groupPosition).getChildModelList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            HeaderModel header = getGroup(groupPosition);
            TextView textView = rowView(convertView);
            textView.setText(header.getTitle());
            textView.setPadding(dp(16), dp(12), dp(16), dp(12));
            Drawable icon = ContextCompat.getDrawable(context, header.getResource());
            icon.setBounds(0, 0, dp(24), dp(24));
            textView.setCompoundDrawables(icon, null, null, null);
            textView.setCompoundDrawablePadding(dp(16));
            textView.setBackgroundColor(groupPosition == selectedGroup && selectedChild == -1 ? SELECTED_COLOR : Color.TRANSPARENT);
            return textView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView textView = rowView(convertView);
            textView.setText(getChild(groupPosition, childPosition).getTitle());
            textView.setPadding(dp(56), dp(10), dp(16), dp(10));
            textView.setBackgroundColor(groupPosition == selectedGroup && childPosition == selectedChild ? SELECTED_COLOR : Color.TRANSPARENT);
            return textView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
