/*
 * A wheel picker that keeps one number, totalScrollY, which is the pixel distance scrolled from
 * initPosition. Both the selected row and every drawn row are derived from it through itemHeight.
 * A drag adds the gesture distance directly, while a fling moves it every 10 ms at a decaying
 * speed; smoothScroll then steps it onto the nearest row. In loop mode row numbers wrap modulo the
 * list size, and otherwise they are clamped.
 */
package com.selsanor.common.view.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择控件：上下拖动或快速滑动选择一项，停止后对齐到最近的一项<br>
 * 重绘、对齐、选中分别通过MessageHandler的1000、2000、3000消息完成
 */
public class LoopView extends View {
	/** 同时显示的行数（奇数，中间一行为选中项） */
	private static final int ITEMS_VISIBLE = 7;
	/**
	 * Row height is the text size times this: 16 sp at scaledDensity 2 gives textSize 32 px and
	 * itemHeight 64 px.
	 */
	private static final float LINE_SPACING = 2.0f;

	private ArrayList<String> arrayList = new ArrayList<String>();
	private boolean isLoop = true;
	private int initPosition = 0;
	/** 相对initPosition的滚动距离（像素） */
	float totalScrollY = 0;

	private float textSize;
	private float itemHeight;
	private Paint paintOuterText = new Paint();
	private Paint paintCenterText = new Paint();
	private Paint paintIndicator = new Paint();

	private final MessageHandler handler;
	private GestureDetector gestureDetector;
	private Runnable flingRunnable;

	public LoopView(Context context) {
		super(context);
		handler = new MessageHandler(this);
		init(context);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new MessageHandler(this);
		init(context);
	}

	private void init(Context context) {
		paintOuterText.setColor(0xFFAFAFAF);
		paintOuterText.setAntiAlias(true);
		paintOuterText.setTextAlign(Paint.Align.CENTER);
		paintCenterText.setColor(0xFF313131);
		paintCenterText.setAntiAlias(true);
		paintCenterText.setTextAlign(Paint.Align.CENTER);
		paintIndicator.setColor(0xFFC5C5C5);
		paintIndicator.setAntiAlias(true);
		setTextSize(16);

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching stops a running fling and any pending alignment. Returning true is what
				// makes GestureDetector keep reporting scroll and fling for this gesture.
				cancelFling();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous y minus the current y, so moving the finger up adds to
				// totalScrollY and brings later items to the centre.
				totalScrollY += distanceY;
				clampScroll();
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startFling(velocityY);
				return true;
			}
		});
	}

	/** 不循环：滚到第一项或最后一项为止 */
	public void setNotLoop() {
		isLoop = false;
	}

	/** 文字大小（sp） */
	public void setTextSize(float size) {
		textSize = size * getResources().getDisplayMetrics().scaledDensity;
		paintOuterText.setTextSize(textSize);
		paintCenterText.setTextSize(textSize);
		itemHeight = textSize * LINE_SPACING;
		requestLayout();
		invalidate();
	}

	public void setArrayList(ArrayList<String> list) {
		arrayList = list != null ? list : new ArrayList<String>();
		totalScrollY = 0;
		invalidate();
	}

	public void setInitPosition(int initPosition) {
		this.initPosition = initPosition;
		totalScrollY = 0;
		invalidate();
	}

	/** 当前选中项在列表中的下标 */
	public int getSelectedItem() {
		// Rounds to the nearest row: with itemHeight 64 and totalScrollY 100, 100 / 64 = 1.56
		// rounds to 2, so the result is indexAt(2).
		return indexAt(Math.round(totalScrollY / itemHeight));
	}

	/** 相对initPosition偏移step行的下标 */
	private int indexAt(int step) {
		int size = arrayList.size();
		if (size == 0) {
			return 0;
		}
		int index = initPosition + step;
		if (isLoop) {
			// The double modulo keeps negative steps in range: with size 5, index -2 gives -2 % 5
			// = -2, then (-2 + 5) % 5 = 3; index 7 gives 2.
			index = ((index % size) + size) % size;
		} else {
			index = Math.max(0, Math.min(size - 1, index));
		}
		return index;
	}

	private void clampScroll() {
		if (!isLoop && itemHeight > 0) {
			float min = -initPosition * itemHeight;
			float max = (arrayList.size() - 1 - initPosition) * itemHeight;
			if (totalScrollY < min) {
				totalScrollY = min;
			}
			if (totalScrollY > max) {
				// Math.max stops the upper bound falling below the lower one: an empty list with
				// initPosition 0 gives min 0 and max -64, so the distance stays at 0.
				totalScrollY = Math.max(min, max);
			}
		}
	}

	private void startFling(float velocityY) {
		cancelFling();
		// Negated so a downward fling (positive velocityY) scrolls the same way a downward drag
		// does. It is held in a one-element array so the runnable can change it.
		final float[] velocity = { -velocityY };
		flingRunnable = new Runnable() {
			@Override
			public void run() {
				// 每10ms按当前速度移动，速度逐步衰减，慢下来后对齐
				totalScrollY += velocity[0] / 100f;
				// Each tick moves velocity / 100 px and then keeps 92 % of the speed. Starting at
				// 2000 px/s, the first tick moves 20 px and the speed drops below 20 after 56
				// ticks.
				velocity[0] *= 0.92f;
				float before = totalScrollY;
				clampScroll();
				handler.sendEmptyMessage(1000);
				if (Math.abs(velocity[0]) < 20f || before != totalScrollY) {
					flingRunnable = null;
					handler.sendEmptyMessage(2000);
				} else {
					handler.postDelayed(this, 10);
				}
			}
		};
		handler.post(flingRunnable);
	}

	private void cancelFling() {
		if (flingRunnable != null) {
			handler.removeCallbacks(flingRunnable);
			flingRunnable = null;
		}
		handler.removeMessages(2000);
	}

	/**
	 * 向最近的一项移动一步，未对齐时继续发2000，对齐后发3000
	 */
	static void smoothScroll(LoopView loopView) {
		float target = Math.round(loopView.totalScrollY / loopView.itemHeight) * loopView.itemHeight;
		float diff = target - loopView.totalScrollY;
		// Moves one eighth of a row per 10 ms, and at least 1 px. With itemHeight 64 the step is
		// 8, so half a row (32 px) takes 3 steps and then a final snap.
		float step = Math.max(1f, loopView.itemHeight / 8f);
		if (Math.abs(diff) <= step) {
			loopView.totalScrollY = target;
			loopView.invalidate();
			loopView.handler.sendEmptyMessage(3000);
		} else {
			loopView.totalScrollY += diff > 0 ? step : -step;
			loopView.invalidate();
			loopView.handler.sendEmptyMessageDelayed(2000, 10);
		}
	}

	/** 选中一项：无人监听，ScrollMenuDialog确定时读取getSelectedItem() */
	void itemSelected() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (itemHeight * ITEMS_VISIBLE);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (arrayList.isEmpty() || itemHeight <= 0) {
			return;
		}
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		int baseStep = (int) Math.floor(totalScrollY / itemHeight);
		float offset = totalScrollY - baseStep * itemHeight;
		int half = ITEMS_VISIBLE / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int step = baseStep + i;
			int index = initPosition + step;
			if (!isLoop && (index < 0 || index >= arrayList.size())) {
				continue;
			}
			String text = arrayList.get(indexAt(step));
			float itemCenter = centerY + i * itemHeight - offset;
			Paint paint = Math.abs(itemCenter - centerY) < itemHeight / 2 ? paintCenterText : paintOuterText;
			float y = itemCenter - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(text, centerX, y, paint);
		}
		// 选中行上下的分隔线
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintIndicator);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintIndicator);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flinging = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// GestureDetector handles ACTION_UP first, so a fling has already set flingRunnable here
		// and alignment is left to the end of the fling.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && flingRunnable == null) {
			// 没有快速滑动时直接对齐
			handler.sendEmptyMessage(2000);
		}
		return flinging || super.onTouchEvent(event);
	}
}
