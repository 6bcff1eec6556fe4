/*
 * Captures finger strokes into an off-screen white bitmap that can be cleared or saved as a JPEG.
 * Each gesture builds mPath: ACTION_DOWN starts it, ACTION_MOVE adds quadratic segments, and
 * ACTION_UP finishes it and draws it into mBitmap through mCanvas. onDraw paints the bitmap first
 * and then the stroke in progress, so a stroke shows live before it is committed. The bitmap is
 * created in onSizeChanged, and saveToFile creates one itself if the view has no bitmap yet.
 */
package com.selsanor.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 签字板：手指轨迹画在白底位图上，clear()清空，saveToFile()把位图存为JPEG
 */
public class DrawingBoardView extends View {
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath = new Path();
	private Paint mPaint = new Paint();
	private float mX, mY;

	public DrawingBoardView(Context context) {
		super(context);
		init();
	}

	public DrawingBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// A 6 dip stroke; for example, 12 px at density 2.
		mPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			// On resize, a new white bitmap is created and the old drawing is copied to its
			// top-left corner, so shrinking crops the right and bottom edges.
			Bitmap old = mBitmap;
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mCanvas.drawColor(Color.WHITE);
			if (old != null) {
				mCanvas.drawBitmap(old, 0, 0, null);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPath.reset();
				mPath.moveTo(x, y);
				mX = x;
				mY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// The previous point is the control point and the midpoint is the end point, which
				// smooths the line; for example, prev (0,0) and now (10,20) end the segment at
				// (5,10).
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
				break;
			case MotionEvent.ACTION_UP:
				// Closes the stroke at the lift point and commits it to the bitmap. The path is
				// then reset so onDraw does not draw it a second time.
				mPath.lineTo(x, y);
				if (mCanvas != null) {
					mCanvas.drawPath(mPath, mPaint);
				}
				mPath.reset();
				break;
			default:
				// Other actions are not consumed and do not trigger a redraw.
				return false;
		}
		invalidate();
		return true;
	}

	/** 清除签字 */
	public void clear() {
		mPath.reset();
		if (mCanvas != null) {
			mCanvas.drawColor(Color.WHITE);
		}
		invalidate();
	}

	/** 把签字存为JPEG文件 */
	public void saveToFile(String filePath) throws FileNotFoundException {
		if (mBitmap == null) {
			// With no laid-out size, this falls back to a 1x1 white bitmap.
			int w = getWidth() > 0 ? getWidth() : 1;
			int h = getHeight() > 0 ? getHeight() : 1;
			// Calls onSizeChanged directly to reuse its bitmap and canvas setup.
			onSizeChanged(w, h, 0, 0);
		}
		FileOutputStream fos = new FileOutputStream(filePath);
		try {
			// Quality is 90. IOExceptions from writing, flushing or closing are only printed, so
			// callers see only the FileNotFoundException thrown when the file is opened.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
