/*
 * Feeds an ExpandableListView with category headers and their child rows. headerList fixes the
 * order and count of groups, and childList maps each header string to its rows, so every child
 * lookup goes from position to header text to child list. Group views show the header in bold with
 * an icon picked by exact title match, and child views split each row string into two labels. The
 * caller's own lists are the ones read, since only their references are stored.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

import java.util.HashMap;
import java.util.List;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> headerList;
	private HashMap<String, List<String>> childList;

	public CategoryExpandableAdapter(Context context, List<String> headerList,
			HashMap<String, List<String>> childList) {
		this.context = context;
		this.headerList = headerList;
		this.childList = childList;
	}

	/**
	 * Precondition: childList must hold a key equal to every header, otherwise get returns null
	 * and the second get throws.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this.childList.get(this.headerList.get(groupPosition)).get(
				childPosititon);
	}

	/**
	 * Ids are just positions, and hasStableIds returns false to match, since the same id may name
	 * a different row after the lists change.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final String childText = (String) getChild(groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row layout is inflated only when no recycled view is offered; a reused view
			// keeps its two labels and is simply refilled.
			convertView = inflater.inflate(R.layout.list_item, null);
		}
		// Each child string must contain "&&": "A&&B" puts "A" in the first label and "B" in the
		// second, text after a further "&&" is not shown, and a string without one makes temp[1]
		// throw.
		String[] temp = childText.split("&&");
		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.lblListItem);
		TextView txtListChild2 = (TextView) convertView
				.findViewById(R.id.lblListItem2);

		txtListChild.setText(temp[0]);
		txtListChild2.setText(temp[1]);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.childList.get(this.headerList.get(groupPosition)).size();
	}
	@Override
	public Object getGroup(int groupPosition) {
		return this.headerList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.headerList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_group, null);
		}
		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.lblListHeader);
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);
		ImageView imgIcon=(ImageView)convertView.findViewById(R.id.imgicon);
		 // Icons are chosen by exact, case-sensitive title, and "Data Card" shares the DTH image.
		 // A title outside this chain sets no image, so a recycled header keeps its earlier icon.
		 if(lblListHeader.getText().toString().equals("Prepaid")){
			 imgIcon.setImageResource(R.drawable.prepaid1);
		 }else if(lblListHeader.getText().toString().equals("DTH")){
			 imgIcon.setImageResource(R.drawable.dth1);
		 }else if(lblListHeader.getText().toString().equals("Postpaid")){
			 imgIcon.setImageResource(R.drawable.bill);
		 }else if(lblListHeader.getText().toString().equals("Data Card")){
			 imgIcon.setImageResource(R.drawable.dth1);
		 }else if(lblListHeader.getText().toString().equals("Electricity")){
			 imgIcon.setImageResource(R.drawable.electricity1);
		 }else if(lblListHeader.getText().toString().equals("Gas")){
			 imgIcon.setImageResource(R.drawable.gas1);
		 }else if(lblListHeader.getText().toString().equals("Insurance")){
			 imgIcon.setImageResource(R.drawable.insurance1);
		 }else if(lblListHeader.getText().toString().equals("Landline")){
			 imgIcon.setImageResource(R.drawable.landline1);
		 }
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
