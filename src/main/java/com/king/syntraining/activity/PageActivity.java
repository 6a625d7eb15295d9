/*
 * Shows the questions of one page of the current book as an expandable list grouped by type, with
 * every group expanded from the start. The page number comes from the intent and the book id from
 * shared preferences. Tapping a question opens AnswerActivity, and when that returns RESULT_OK
 * this screen closes too.
 */
package com.king.syntraining.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.king.syntraining.R;
import com.king.syntraining.adapter.ExpandAdapter_Page;
import com.king.syntraining.dao.DbOperator;
import com.king.syntraining.util.Utils;

import java.util.ArrayList;

public class PageActivity extends Activity implements OnChildClickListener,OnClickListener{
	/**
	 * group and children are parallel lists: children.get(i) holds the numbers listed under
	 * group.get(i).
	 */
	private ArrayList<String> group = new ArrayList<String>();// 组列表
	private ArrayList<ArrayList<Integer>> children = new ArrayList<ArrayList<Integer>>();// 子项列表
	private ExpandAdapter_Page adapter;
	private DbOperator db;
	private ExpandableListView expand_list;
	private String page;
	private TextView title_page;
	private ImageButton ib_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_page);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		expand_list = (ExpandableListView) findViewById(R.id.expand_list_page);
		title_page=(TextView) findViewById(R.id.title_page);
		ib_back=(ImageButton) findViewById(R.id.ib_back_page);
		ib_back.setOnClickListener(this);
		page=getIntent().getStringExtra("page");
		// Without a page extra no database is opened, and the list is left empty.
		if (page!=null) {
			db=new DbOperator(PageActivity.this);
			title_page.setText("第"+getIntent().getStringExtra("page")+"页");
			String bookId=Utils.sharePreGet(getApplicationContext(), "bookId");
			getData(db.getPageData(bookId,Integer.valueOf(page)));
		}
		adapter=new ExpandAdapter_Page(PageActivity.this, group, children);
		expand_list.setAdapter(adapter);
		expand_list.setOnChildClickListener(this);
		for (int i = 0; i < group.size(); i++)
		{
			expand_list.expandGroup(i);
		}
	}
	/**
	 * Groups consecutive rows by column 1, collecting the column 2 ints of each run; rows
	 * (A,1),(A,2),(B,5) give groups [A, B] and children [[1,2],[5]]. Only adjacent equal values
	 * merge, so a value that appears again later starts a new group.
	 */
	private void getData(Cursor cursor){	
		String s="";
		ArrayList<Integer> childGroup=new ArrayList<Integer>();//当前组的子列表
		if(cursor != null && cursor.moveToFirst())
		{		
			s=cursor.getString(1);
			childGroup.add(cursor.getInt(2));
		}
		// The loop starts at the second row, because moveToFirst already read the first.
		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
				if (!s.equals(cursor.getString(1))) {
					group.add(s);
					children.add(childGroup);
					childGroup=new ArrayList<Integer>();
					childGroup.add(cursor.getInt(2));
					s=cursor.getString(1);
					continue;
				}
				childGroup.add(cursor.getInt(2));
			}			
			cursor.close();
		}
		// Adds the last run; with no rows this still adds one group named by an empty string with
		// no children.
		group.add(s);
		children.add(childGroup);
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Intent intent=new Intent(PageActivity.this,AnswerActivity.class);
		intent.putExtra("page", Integer.valueOf(page));
		intent.putExtra("type", group.get(groupPosition));
		intent.putExtra("number", children.get(groupPosition).get(childPosition));
		intent.putExtra("visible", false);
		startActivityForResult(intent,1);
		// The result is set before AnswerActivity finishes, so the caller of this screen gets
		// RESULT_OK whenever a question was opened.
		setResult(Activity.RESULT_OK);
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this page when AnswerActivity returns RESULT_OK for request 1.
		if (requestCode==1) {
			if (resultCode==RESULT_OK) {
				finish();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// db exists only when a page extra was given.
		if (db!=null) {
			db.close();
		}
	}
	@Override
	public void onClick(View v) {
		finish();
	}
}
