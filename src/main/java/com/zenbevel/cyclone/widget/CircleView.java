/*
 * Draws one palette dot. setColor stores the fill colour and asks for a redraw. onDraw then paints
 * the fill and the outline on the same circle, so the outline sits over the fill's edge.
 */
package com.zenbevel.cyclone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sellatec.cyclone.R;

/**
 * A filled circle of one colour, centred in the view: a palette slot of the LED screen. Its radius
 * is the border_raduis attribute, or half the shorter side when that is unset or larger. A thin
 * grey outline keeps white and black slots visible on any background.
 */
public class CircleView extends View {
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.cview);
		// 0 when the attribute is missing. onDraw treats any radius of 0 or less as unset.
		radius = a.getDimension(R.styleable.cview_border_raduis, 0);
		a.recycle();
		outlinePaint.setStyle(Paint.Style.STROKE);
		// One dp in pixels, so the outline looks equally thin at every screen density.
		outlinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		outlinePaint.setColor(getResources().getColor(R.color.gray9));
	}

	public void setColor(int color) {
		// Until this is called, fillPaint keeps Paint's default colour, opaque black.
		fillPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke width is taken off so the outline, centred on the circle's edge, stays inside
		// the view. Example: a 40×30 view at density 2 gives r = 15 − 2 = 13. A border_raduis of
		// 10 is kept, while one of 20 falls back to 13.
		float r = Math.min(getWidth(), getHeight()) / 2f - outlinePaint.getStrokeWidth();
		if (radius > 0 && radius < r) {
			r = radius;
		}
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, fillPaint);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, outlinePaint);
	}
}
