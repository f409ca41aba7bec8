/*
 * Draws a grey ring and a blue arc over it, both sized from the shorter side on each draw. setMax
 * and setProgress only store a value and ask for a redraw.
 */
package com.zenbevel.cyclone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上按 progress / max 画出蓝色圆弧（从顶部顺时针）。
 */
public class RoundProgressBar extends View {

	private static final int COLOR_RING = 0xFFDDDDDD;
	private static final int COLOR_PROGRESS = 0xFF1E88E5;

	private int max = 100;
	private int progress;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the shorter side. The radius is pulled in by half a stroke so
		// the ring fits. Example: 200×200 gives a stroke of 20 and a radius of 90, so the ring
		// covers 80 to 100 from the centre.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(COLOR_RING);
		canvas.drawCircle(cx, cy, radius, mPaint);
		// Nothing is drawn over the ring when max ≤ 0, which also avoids dividing by 0, or when
		// progress ≤ 0.
		if (max > 0 && progress > 0) {
			mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			mPaint.setColor(COLOR_PROGRESS);
			// −90° starts at the top, and a positive sweep runs clockwise. Progress above max is
			// capped to a full circle. Example: 25 of 100 sweeps 90°, from the top to the right.
			canvas.drawArc(mOval, -90, 360f * Math.min(progress, max) / max, false, mPaint);
		}
	}
}
