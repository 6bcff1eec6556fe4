/*
 * Stand-in for the ViewPagerIndicator library's TabPageIndicator (com.viewpagerindicator), with
 * only the members that activity/webview/MyWebViewMultiTabActivity calls, including the app's own
 * setConfig. Small working version: a scrollable row of tab texts bound to a support-v4 ViewPager;
 * a tap on a tab selects that page, a page change marks its tab, and page events are passed on to
 * the listener given by setOnPageChangeListener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int selectedIndex;

	private int bgColor = Color.WHITE;
	private int fontColor = Color.DKGRAY;
	private int selectedFontColor = Color.BLUE;
	private int lineColor = Color.BLUE;
	private boolean isShowBorder = false;
	/** 1: line under the selected tab, 2: selected tab drawn as a filled button */
	private int style = 1;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * @param bgc    background colour
	 * @param fc     tab text colour
	 * @param tfc    selected tab text colour
	 * @param border "true" draws lines between the tabs and under the row
	 * @param linec  line (and style-2 button) colour
	 * @param style  1 line, 2 button
	 */
	public void setConfig(String bgc, String fc, String tfc, String border, String linec, int style) {
		bgColor = parse(bgc, bgColor);
		fontColor = parse(fc, fontColor);
		selectedFontColor = parse(tfc, selectedFontColor);
		lineColor = parse(linec, lineColor);
		isShowBorder = "true".equalsIgnoreCase(border);
		this.style = style == 2 ? 2 : 1;
		setBackgroundColor(bgColor);
		if (isShowBorder) {
			GradientDrawable divider = new GradientDrawable();
			divider.setColor(lineColor);
			divider.setSize(1, 1);
			tabLayout.setDividerDrawable(divider);
			tabLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		} else {
			tabLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		}
		updateTabs();
	}

	private static int parse(String color, int def) {
		return TextUtils.isEmpty(color) ? def : Color.parseColor(color);
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** Rebuilds the tabs from the pager's adapter (count and page titles). */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < count; i++) {
			final int index = i;
			LinearLayout tab = new LinearLayout(getContext());
			tab.setOrientation(LinearLayout.VERTICAL);
			TextView tv = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tv.setText(title == null ? "" : title);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
			tab.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			View line = new View(getContext());
			tab.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * density)));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		selectedIndex = Math.min(viewPager.getCurrentItem(), Math.max(count - 1, 0));
		updateTabs();
		requestLayout();
	}

	private void updateTabs() {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			LinearLayout tab = (LinearLayout) tabLayout.getChildAt(i);
			TextView tv = (TextView) tab.getChildAt(0);
			View line = tab.getChildAt(1);
			boolean selected = i == selectedIndex;
			tv.setTextColor(selected ? selectedFontColor : fontColor);
			if (style == 2) {
				tab.setBackgroundColor(selected ? lineColor : Color.TRANSPARENT);
				line.setBackgroundColor(Color.TRANSPARENT);
			} else {
				tab.setBackgroundColor(Color.TRANSPARENT);
				line.setBackgroundColor(selected ? lineColor : (isShowBorder ? lineColor & 0x40FFFFFF : Color.TRANSPARENT));
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectedIndex = position;
		updateTabs();
		if (position < tabLayout.getChildCount()) {
			View tab = tabLayout.getChildAt(position);
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
