/*
 * A horizontal bar. setCurrentCount stores the raw value, asks for a redraw and tells the listener
 * the colour. onDraw and the listener both go through getRatio and getColor, so the reported
 * colour is always the fill colour for the same value.
 */
package com.zenbevel.cyclone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向电量条：按 currentCount / maxCount 填充，颜色随比例变化（低红、中橙、高绿）。
 */
public class SpringProgressView extends View {

	public interface ProgressChgListener {
		void onChgProgress(int color);
	}

	private static final int COLOR_LOW = 0xFFE53935;
	private static final int COLOR_MIDDLE = 0xFFFB8C00;
	private static final int COLOR_HIGH = 0xFF43A047;
	private static final int COLOR_TRACK = 0xFFDDDDDD;

	private float maxCount = 100;
	private float currentCount;
	private ProgressChgListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SpringProgressView(Context context) {
		super(context);
	}

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpringProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMaxCount(float maxCount) {
		// Only redraws; the listener is not called here, even when the new maximum changes the
		// colour.
		this.maxCount = maxCount;
		invalidate();
	}

	/**
	 * Takes the raw value (it may be below 0 or above the maximum; the bar is drawn clamped). The
	 * listener hears the bar's colour each time a value is set, the first 0 included.
	 */
	public void setCurrentCount(float currentCount) {
		this.currentCount = currentCount;
		invalidate();
		if (mListener != null) {
			mListener.onChgProgress(getColor());
		}
	}

	public float getCurrentCount() {
		return currentCount;
	}

	public void setProgressChgListener(ProgressChgListener listener) {
		mListener = listener;
	}

	/** Fill ratio, 0 to 1. */
	private float getRatio() {
		// A maximum of 0 or less gives an empty bar and avoids the division below.
		if (maxCount <= 0) {
			return 0;
		}
		// Examples with a maximum of 100: 30 gives 0.3, 150 gives 1, and −5 gives 0.
		return Math.max(0, Math.min(1, currentCount / maxCount));
	}

	/** Red up to 20 %, orange up to 50 %, green above. */
	private int getColor() {
		float ratio = getRatio();
		// Both bounds are inclusive: exactly 0.2 is red and exactly 0.5 is orange. An empty bar,
		// ratio 0, also reports red.
		if (ratio <= 0.2f) {
			return COLOR_LOW;
		} else if (ratio <= 0.5f) {
			return COLOR_MIDDLE;
		}
		return COLOR_HIGH;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A corner radius of half the height gives the track and the fill round ends.
		float round = getHeight() / 2f;
		mRect.set(0, 0, getWidth(), getHeight());
		mPaint.setColor(COLOR_TRACK);
		canvas.drawRoundRect(mRect, round, round, mPaint);
		float ratio = getRatio();
		// At ratio 0 only the track is drawn.
		if (ratio > 0) {
			// Example: a width of 300 at ratio 0.3 fills 90 pixels.
			mRect.set(0, 0, getWidth() * ratio, getHeight());
			mPaint.setColor(getColor());
			canvas.drawRoundRect(mRect, round, round, mPaint);
		}
	}
}
