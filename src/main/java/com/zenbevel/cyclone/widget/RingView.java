/*
 * Draws one stroked circle whose width and radius come from the view's shorter side on every draw,
 * so it follows any size without keeping state.
 */
package com.zenbevel.cyclone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sellatec.cyclone.R;

/**
 * The band drawn behind an EcCircleMenuLayout of the same size: a ring through the centres of the
 * menu items, as wide as an item (EcCircleMenuLayout's item size and padding ratios).
 */
public class RingView extends View {
	private static final float ITEM_RATIO = 1 / 4f;
	private static final float PADDING_RATIO = 1 / 20f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.line));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float side = Math.min(getWidth(), getHeight());
		float item = side * ITEM_RATIO;
		paint.setStrokeWidth(item);
		// The stroke is centred on the radius. Example: a side of 400 gives an item width of 100
		// and padding of 20. The radius is 200 − 50 − 20 = 130, so the band runs from 80 to 180
		// from the centre and its outer edge sits 20 inside the view.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
				side / 2f - item / 2f - side * PADDING_RATIO, paint);
	}
}
