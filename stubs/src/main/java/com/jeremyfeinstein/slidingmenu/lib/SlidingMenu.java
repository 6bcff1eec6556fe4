/*
 * Stand-in for the SlidingMenu UI library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), with
 * only the members that activity/Index calls. Small working version: attachToActivity lays this view
 * over the activity's content; the menu layout sits on the left with the given width beside a dimmed
 * area, and toggle() shows or hides it (a tap on the dimmed area hides it too). No touch sliding.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_NONE;
	private final View dimView;
	private final FrameLayout menuFrame;
	private View menu;

	public SlidingMenu(Context context) {
		super(context);
		dimView = new View(context);
		dimView.setBackgroundColor(Color.BLACK);
		dimView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuFrame = new FrameLayout(context);
		menuFrame.setClickable(true);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setFadeDegree(0.5f);
		setVisibility(GONE);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setBehindWidth(int width) {
		ViewGroup.LayoutParams lp = menuFrame.getLayoutParams();
		lp.width = width;
		menuFrame.setLayoutParams(lp);
	}

	/** 0..1: how dark the area beside the open menu is */
	public void setFadeDegree(float degree) {
		dimView.setAlpha(degree);
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		menuFrame.removeAllViews();
		menu = LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, false);
		menuFrame.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return menu;
	}

	public void toggle() {
		setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
	}
}
