/*
 * Lays out three text labels in a white horizontal bar that is attached to a ViewPager. Tapping a
 * label switches the pager to that page, and scroll callbacks invalidate the bar and can shift it
 * with scrollTo. The constructor only reads style attributes and sets the background and
 * orientation. Labels exist only after the caller invokes initNav. Sizes come from the screen
 * width, so the context must be an Activity.
 */
package com.king.syntraining.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.syntraining.R;

public class IndicatorBarCollection extends LinearLayout implements ViewPager.OnPageChangeListener
{

	private int mVisibleCount = 3;
	private static final int DEFAULT_VISIBLE_COUNT = 3;
	private Paint mPaint;
	private int mIndicatorColor;
	private int mTextColor;
	private int mTextSelectColor;
	private ViewPager mViewPager;
	/**
	 * initNav creates one label per entry in this order, so label i opens pager page i.
	 */
	private String[] titles = { "英语", "语文", "数学" };

	public IndicatorBarCollection(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.IndicatorBarMain);
		mVisibleCount = a.getInt(R.styleable.IndicatorBarMain_visible_count,
				DEFAULT_VISIBLE_COUNT); 
		mIndicatorColor = a.getColor(
				R.styleable.IndicatorBarMain_indicator_color, context
						.getResources().getColor(
								R.color.color_lightblue_collection));
		mTextColor = a.getColor(R.styleable.IndicatorBarMain_text_color, Color.BLACK);
		mTextSelectColor = a.getColor(
				R.styleable.IndicatorBarMain_text_select_color, context
						.getResources().getColor(
								R.color.color_lightblue_collection));
		a.recycle();
		init();
	}

	public IndicatorBarCollection(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public IndicatorBarCollection(Context context)
	{
		this(context, null);
	}

	private void init()
	{
		mPaint = new Paint();
		setBackgroundColor(Color.WHITE);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setViewPager(ViewPager mViewPager)
	{
		this.mViewPager = mViewPager;
		this.mViewPager.addOnPageChangeListener(this);
		changeSelectedNav(0);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.save();
		canvas.translate(0, getHeight());
		canvas.restore();
	}

	/**
	 * 初始化Nav
	 */
	public void initNav()
	{
		// An empty or null title array leaves the bar with no children.
		if (titles != null && titles.length > 0)
		{
			for (int i = 0; i < titles.length; i++)
			{
				TextView tv = new TextView(getContext());
				// Each label is one third of the screen wide, for example 360 px on a 1080 px
				// screen.
				int tvSize = getScreenWidth() / 3;
				tv.setLayoutParams(new LayoutParams(tvSize,
						LayoutParams.MATCH_PARENT));
				// The text size is in sp and equals 1/40 of the width in pixels.
				float textSize = getScreenWidth() / 40.0F;
				tv.setTextSize(textSize);
				tv.setGravity(Gravity.CENTER);
				// For a 1080 px screen, tvSize is 360 and textSize is 27. The labels are laid out
				// side by side at 0, 360 and 720, so translations of 90, 0 and -90 put them at 90, 360
				// and 630, which centres each label on a quarter mark of the width.
				tv.setTranslationX((i + 1) * getScreenWidth() / 4 - tvSize / 2 - i * tvSize);
				// Copied to a final local so the click listener can capture the page index.
				final int j = i;
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mViewPager.setCurrentItem(j);
					}
				});
				this.addView(tv);
			}
			changeSelectedNav(0);
		}
	}

	private int getScreenWidth()
	{
		// The cast needs an Activity context; any other Context throws ClassCastException.
		WindowManager manager = ((Activity) getContext()).getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels)
	{
		invalidate();
		// Needs position at least mVisibleCount - 2 and below childCount - 2. With the default
		// count of 3 and the three labels, no position satisfies both bounds, so the bar only
		// invalidates.
		if (position >= (mVisibleCount - 2) && positionOffset > 0
				&& position < getChildCount() - 2)
		{
			// The scroll distance is the number of pages past the first qualifying position,
			// fraction included, times one visible slot of width / mVisibleCount (integer
			// division).
			this.scrollTo(
					(int) ((position - mVisibleCount + 2 + positionOffset) * (getScreenWidth() / mVisibleCount)),
					0);
		}

	}

	@Override
	public void onPageSelected(int position)
	{
		changeSelectedNav(position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{

	}

	private void changeSelectedNav(int position)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			TextView tv = (TextView) getChildAt(i);
		}
	}

}
