package com.king.syntraining.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 组显示题型，子项显示题号
 */
public class ExpandAdapter_Page extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> group;
	private ArrayList<ArrayList<Integer>> children;

	public ExpandAdapter_Page(Context context, ArrayList<String> group,
			ArrayList<ArrayList<Integer>> children) {
		mInflater = LayoutInflater.from(context);
		this.group = group;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView tv = (TextView) (convertView != null ? convertView : mInflater
				.inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
		tv.setText(group.get(groupPosition));
		return tv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView tv = (TextView) (convertView != null ? convertView : mInflater
				.inflate(android.R.layout.simple_list_item_1, parent, false));
		tv.setText("第" + children.get(groupPosition).get(childPosition) + "题");
		return tv;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
