/*
 * Lists the signed-in user's saved questions for one subject at a time and opens the chosen one in
 * the answer screen. Tapping one of three subject tabs recolours the tabs, moves the underline bar
 * and calls colectionData with that subject's book id. colectionData fills a shared bean list from
 * a database cursor and rebuilds the list adapter. Nothing is loaded in onCreate, so the list area
 * stays as the layout defines it until a tab is tapped. An empty result swaps the list for a
 * no-data tip view.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.king.percent.support.PercentLinearLayout;
import com.king.percent.support.PercentRelativeLayout;
import com.king.syntraining.R;
import com.king.syntraining.adapter.Adapter_DelSlider_Collections;
import com.king.syntraining.dao.DbOperator;
import com.king.syntraining.data.CollectionItemBean;
import com.king.syntraining.util.Utils;
import com.king.syntraining.widget.DelSlideListView;

import java.util.ArrayList;

public class CollectionNewActivity extends Activity implements OnClickListener {

	private ImageButton ib_back;
	private TextView math, chinese, english;
	private ArrayList<CollectionItemBean> list_itemBeans;
	private DelSlideListView lv;
	private Adapter_DelSlider_Collections adapter_lv;
	private PercentRelativeLayout percentRelativeLayout;
	private ArrayList<Cursor> list_cursor;
	private DbOperator db;
	private View chineseBar, mathBar, englishBar;
	/**
	 * userId is read once from shared preferences in onCreate and filters every query. bookName
	 * keeps the name from the last row read and is passed on to the answer screen.
	 */
	private String userId, bookName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_new_collection);
		db = new DbOperator(this);

		ib_back = (ImageButton) findViewById(R.id.ib_back_collection);
		ib_back.setOnClickListener(this);
		list_cursor = new ArrayList<Cursor>();
		list_itemBeans = new ArrayList<CollectionItemBean>();
		math = (TextView) findViewById(R.id.math);
		chinese = (TextView) findViewById(R.id.chinese);
		english = (TextView) findViewById(R.id.english);

		chineseBar = findViewById(R.id.chinesebar);
		mathBar = findViewById(R.id.mathbar);
		englishBar = findViewById(R.id.englishbar);

		math.setOnClickListener(this);
		chinese.setOnClickListener(this);
		english.setOnClickListener(this);


		percentRelativeLayout = (PercentRelativeLayout) findViewById(R.id.item_vp_collection);
		// The list is looked up inside the collection container, which also holds the empty-data
		// tip view that colectionData toggles.
		lv = (DelSlideListView) percentRelativeLayout
				.findViewById(R.id.lv_collections);
		userId=Utils.sharePreGet(CollectionNewActivity.this, "userId");

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ib_back_collection:
			finish();
			break;
		case R.id.math:

			math.setTextColor(getResources().getColor(
					R.color.bgcolor_main_green_normal));
			// The selected tab is made unclickable so tapping it again cannot reload the same
			// subject, and the other two tabs are re-enabled.
			math.setClickable(false);
			english.setTextColor(getResources().getColor(
					R.color.mycollection_text_unonclick));
			chinese.setTextColor(getResources().getColor(
					R.color.mycollection_text_unonclick));
			english.setClickable(true);
			chinese.setClickable(true);

			mathBar.setVisibility(View.VISIBLE);
			chineseBar.setVisibility(View.INVISIBLE);
			englishBar.setVisibility(View.INVISIBLE);

			// This tab uses book id 3; the Chinese tab uses 2 and the English tab uses 1.
			colectionData(3);
			Toast.makeText(CollectionNewActivity.this, "math",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.chinese:
			math.setClickable(true);
			english.setClickable(true);

			chinese.setClickable(false);
			english.setTextColor(getResources().getColor(
					R.color.mycollection_text_unonclick));
			math.setTextColor(getResources().getColor(
					R.color.mycollection_text_unonclick));
			chinese.setTextColor(getResources().getColor(
					R.color.bgcolor_main_green_normal));

			mathBar.setVisibility(View.INVISIBLE);
			chineseBar.setVisibility(View.VISIBLE);
			englishBar.setVisibility(View.INVISIBLE);
			colectionData(2);
			Toast.makeText(CollectionNewActivity.this, "chinses",
					Toast.LENGTH_SHORT).show();
			break;

		case R.id.english:
			math.setClickable(true);
			english.setClickable(false);
			chinese.setClickable(true);

			math.setTextColor(getResources().getColor(
					R.color.mycollection_text_unonclick));
			chinese.setTextColor(getResources().getColor(
					R.color.mycollection_text_unonclick));
			english.setTextColor(getResources().getColor(
					R.color.bgcolor_main_green_normal));

			mathBar.setVisibility(View.INVISIBLE);
			chineseBar.setVisibility(View.INVISIBLE);
			englishBar.setVisibility(View.VISIBLE);
			colectionData(1);
			Toast.makeText(CollectionNewActivity.this, "english",
					Toast.LENGTH_SHORT).show();

			break;
		}

	}

	public void colectionData(int BookID) {

		// Each load clears and refills the same list instance, so the adapter built below and the
		// item click handler both index the rows of the latest load.
		Cursor c = db.getAllCollectionData(BookID,userId);
		list_itemBeans.clear();

		if (c != null) {
			while (c.moveToNext()) {
				// Columns are read by position: 0 to 4 build the bean and column 5 is the book
				// name. A null cursor leaves the list empty, which falls through to the empty-data
				// branch.
				list_itemBeans.add(new CollectionItemBean(c.getInt(0), c
						.getInt(1), c.getString(2), c.getInt(3), c.getLong(4)));
				bookName = c.getString(5);
			}
			c.close();
		}
		// For example, if the query for book 3 returns no rows, the size is 0 and the tip view
		// replaces the list.
		if (list_itemBeans.size() > 0) {

			lv.setVisibility(View.VISIBLE);
			PercentLinearLayout parent_null_tips = (PercentLinearLayout) percentRelativeLayout
					.findViewById(R.id.parent_null_tips);
			parent_null_tips.setVisibility(View.GONE);

			// A new adapter is built on every load with the fixed label, the list, the view and
			// the current book and user ids, and it replaces the previous adapter.
			adapter_lv = new Adapter_DelSlider_Collections(
					CollectionNewActivity.this, "同步练", list_itemBeans, lv, BookID, userId);
			lv.setAdapter(adapter_lv);
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The position indexes list_itemBeans directly, which lines up with the
					// adapter because the adapter was given this same list.
					CollectionItemBean c = list_itemBeans.get(position);

					Intent intent = new Intent(CollectionNewActivity.this,
							AnswerActivity.class);
					intent.putExtra("page", c.getBookPageNumber());
					intent.putExtra("type", c.getQuestionsType());
					intent.putExtra("number", c.getQustionsNumber());
					// The book id is sent as a string, so 3 becomes "3". This screen finishes
					// after starting the answer screen, so going back from there does not return
					// here.
					intent.putExtra("bookId", BookID + "");
					intent.putExtra("bookName", bookName);

					intent.putExtra("visible", true);
					startActivity(intent);
					finish();
				}
			});

		} else {
			PercentLinearLayout parent_null_tips = (PercentLinearLayout) percentRelativeLayout
					.findViewById(R.id.parent_null_tips);
			parent_null_tips.setVisibility(View.VISIBLE);

			lv.setVisibility(View.GONE);
		}

	}

}
