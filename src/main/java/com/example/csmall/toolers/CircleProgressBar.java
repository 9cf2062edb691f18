package com.example.csmall.toolers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A ring with an arc of 0..100 percent drawn clockwise from the top. setProgress also moves a
 * marker image (a view of the same window) so that its centre sits on the arc's end.
 */
public class CircleProgressBar extends View {
	private static final int COLOR_RING = Color.parseColor("#e0e0e0");
	private static final int COLOR_PROGRESS = Color.parseColor("#e4393c");
	private static final int STROKE_DP = 4;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final float mStrokeWidth;
	private int mProgress = 0;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStrokeWidth = STROKE_DP * context.getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** Radius of the ring's centre line. */
	private float radius() {
		return (Math.min(getWidth(), getHeight()) - mStrokeWidth) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		if (r <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setColor(COLOR_RING);
		canvas.drawCircle(cx, cy, r, mPaint);
		mPaint.setColor(COLOR_PROGRESS);
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
	}

	/**
	 * Sets the arc to progress percent (kept within 0..100) and puts the marker on its end.
	 */
	public void setProgress(int progress, final ImageView marker) {
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
		if (marker != null) {
			// Sizes and places are known only after layout.
			post(new Runnable() {
				@Override
				public void run() {
					moveMarker(marker);
				}
			});
		}
	}

	private void moveMarker(ImageView marker) {
		View parent = (View) marker.getParent();
		if (parent == null) {
			return;
		}
		int[] barLocation = new int[2];
		int[] parentLocation = new int[2];
		getLocationInWindow(barLocation);
		parent.getLocationInWindow(parentLocation);
		double angle = 2 * Math.PI * mProgress / 100;
		float r = radius();
		float x = barLocation[0] - parentLocation[0] + getWidth() / 2f + (float) (r * Math.sin(angle));
		float y = barLocation[1] - parentLocation[1] + getHeight() / 2f - (float) (r * Math.cos(angle));
		marker.setX(x - marker.getWidth() / 2f);
		marker.setY(y - marker.getHeight() / 2f);
	}
}
