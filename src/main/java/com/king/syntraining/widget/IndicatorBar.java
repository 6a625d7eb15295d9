/*
 * Builds a horizontal tab strip of three text labels that follows a ViewPager. The constructor
 * reads styling attributes, creates the labels and records an x position for each one.
 * setViewPager registers the bar as the pager's page listener. Page selection recolours the labels
 * and stores the selected index, and onDraw uses that index to place a filled indicator rectangle
 * along the bottom edge. Scroll callbacks invalidate the bar so the indicator is redrawn, and can
 * shift the strip with scrollTo. Sizes come from the screen width, so the bar's context must be an
 * Activity.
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

import java.util.ArrayList;

public class IndicatorBar extends LinearLayout implements ViewPager.OnPageChangeListener
{

	private int mVisibleCount = 3;
	private static final int DEFAULT_VISIBLE_COUNT = 3;
	private Paint mPaint;
	/**
	 * Thickness of the indicator in pixels; the default of 5 is replaced by the indicator_height
	 * dimension attribute when it is set.
	 */
	private float mIndiHeight = 5;
	private int mIndicatorColor;
	private int mTextColor;
	private int mTextSelectColor;
	private ViewPager mViewPager;
	/**
	 * Set in setTitles to nine times the text size. onDraw starts the indicator 2/9 of this width
	 * left of the recorded label position and ends it 7/9 to the right, so its total width is
	 * exactly this value.
	 */
	private float mIndiWidth;
	/**
	 * Recorded x position of each label, in label order; onDraw indexes it with the selected
	 * position.
	 */
	private ArrayList<Integer> mInitPosition;
	/**
	 * Index of the selected label, written by changeSelectTextColor and read by onDraw.
	 */
	private int position;

	public IndicatorBar(Context context, AttributeSet attrs, int defStyle)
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
		mIndiHeight = a.getDimension(R.styleable.IndicatorBarMain_indicator_height, mIndiHeight);
		a.recycle();
		init();
	}

	public IndicatorBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public IndicatorBar(Context context)
	{
		this(context, null);
	}

	private void init()
	{
		mInitPosition = new ArrayList<Integer>();
		mPaint = new Paint();
		// Must run before the first draw, because onDraw indexes mInitPosition and fails on an
		// empty list.
		setTitles();
		setBackgroundColor(Color.WHITE);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager mViewPager)
	{
		this.mViewPager = mViewPager;
		this.mViewPager.addOnPageChangeListener(this);
		// Highlights page 0 at attach time, whatever item the pager is showing.
		changeSelectTextColor(0);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.save();
		// With the origin on the bottom edge, the rectangle from -mIndiHeight to 0 covers the
		// bottom mIndiHeight pixels.
		canvas.translate(0, getHeight());
		mPaint.setColor(mIndicatorColor);
		canvas.drawRect(mInitPosition.get(position) - mIndiWidth * 2 / 9,
				-mIndiHeight,
				mInitPosition.get(position) + mIndiWidth * 7 / 9, 0, mPaint);
		canvas.restore();
	}

	/**
	 * 初始化labels
	 */
	private void setTitles()
	{
		String[] titles = {"英语","语文","数学"};
		// On a 1080 px screen size is 18, used as the label text size in sp, and the indicator
		// width becomes 162.
		float size = getScreenWidth() / 60.0F;
		mIndiWidth = 9 * size;
		for(int i = 0 ;i < titles.length; i++){
			TextView tv = new TextView(getContext());
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(size);
			tv.setText(titles[i]);
			tv.setGravity(Gravity.CENTER);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			// The recorded positions are fixed fractions of the width, 3/20, 1/2 and 4/5 (162, 540
			// and 864 on 1080 px), and do not depend on measured label widths. Only the outer
			// labels get margins.
			if (i == 0) {
				lp.setMargins(getScreenWidth() * 3 / 20, 0, getScreenWidth() / 5, 0);
				mInitPosition.add(getScreenWidth() * 3 / 20);
			} else if (i == 2) {
				lp.setMargins(getScreenWidth() / 5, 0, getScreenWidth() * 3 / 20, 0);
				mInitPosition.add(getScreenWidth() * 4 / 5);
			} else {
				mInitPosition.add(getScreenWidth() / 2);
			}
			tv.setLayoutParams(lp);
			// Copied to a final local so the click listener can capture it; a tap moves the pager,
			// which then calls onPageSelected.
			final int j = i;
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mViewPager.setCurrentItem(j);
				}
			});
			addView(tv);
		}
	}

	/**
	 * 得到屏幕宽度
	 */
	public int getScreenWidth()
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
		// Scrolls only for positions from mVisibleCount - 2 up to childCount - 3 with a nonzero
		// offset. With the default count of 3 and three labels, no position qualifies. With a
		// count of 2, page 0 at offset 0.5 on 1080 px scrolls to (0 - 2 + 2 + 0.5) * 540 = 270.
		if (position >= (mVisibleCount - 2) && positionOffset > 0
				 && position < getChildCount() - 2)
		{
			{
				this.scrollTo(
						(int) ((position - mVisibleCount + 2 + positionOffset) * (getScreenWidth() / mVisibleCount)),
						0);
			}
		}

	}

	@Override
	public void onPageSelected(int position)
	{
		changeSelectTextColor(position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{

	}

	private void changeSelectTextColor(int pos)
	{
		// Stored before recolouring so that the next onDraw moves the indicator under the selected
		// label.
		position = pos;
		for (int i = 0; i < getChildCount(); i++)
		{
			TextView tv = (TextView) getChildAt(i);
			int color = mTextColor;
			if (i == pos)
				color = mTextSelectColor;
			tv.setTextColor(color);
		}
	}

}
