/*
 * Lists the saved books from the local database in a swipe-to-delete list, with a back button that
 * closes the screen.
 */
package com.king.syntraining.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.king.syntraining.R;
import com.king.syntraining.adapter.Adapter_DelSlider_Books;
import com.king.syntraining.dao.DbOperator;
import com.king.syntraining.data.MyBookInfo;
import com.king.syntraining.widget.DelSlideListView;

import java.util.ArrayList;

public class MyBooksActivity extends Activity{
	private final String Tag="MyBooksActivity";
	private DelSlideListView lv;
	private ArrayList<MyBookInfo> list_mybookInfos;
	private Adapter_DelSlider_Books adapter_lv;
	private DbOperator db;

	private ImageButton ib_back_book;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_book);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		list_mybookInfos=new ArrayList<MyBookInfo>();
		ib_back_book=(ImageButton) findViewById(R.id.ib_back_book);
		lv=(DelSlideListView) findViewById(R.id.list_book);
		ib_back_book.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		db=new DbOperator(MyBooksActivity.this);
		// Each row gives an int from column 0 and a string from column 1 for one MyBookInfo, and
		// the cursor is closed after reading.
		Cursor c=db.getAllBookData();
		list_mybookInfos.clear();
		list_mybookInfos=new ArrayList<MyBookInfo>();
		if (c!=null) {
			while (c.moveToNext()) {
				list_mybookInfos.add(new MyBookInfo(c.getInt(0),c.getString(1)));
			}
			c.close();
		}
		// With no rows, no adapter is set and only a toast is shown.
		if (list_mybookInfos.size()>0) {
			adapter_lv=new Adapter_DelSlider_Books(MyBooksActivity.this, list_mybookInfos);
			lv.setAdapter(adapter_lv);
		}
		else {
			Toast.makeText(MyBooksActivity.this, "暂无记录", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DbOperator opened in onCreate, which stays open for the whole life of the
		// screen.
		db.close();
	}
	

}
