/*
 * Draws a colour wheel from two shaders stacked in onSizeChanged, and turns touches into colours
 * with the same angle rule (hueAt). What is drawn and what is reported therefore agree.
 * onTouchEvent pulls each point onto the wheel with onWheel, stores it as the marker through
 * setDefaultColor, and on release converts it with colorAt. onDraw pulls the stored point in
 * again, so a point given from outside still lands on the rim. Centre and radius stay 0 until the
 * first onSizeChanged.
 */
package com.zenbevel.cyclone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The LED screen's colour wheel. The hue runs round the centre (red at the top, then yellow,
 * green, cyan, blue and magenta anticlockwise) and the saturation grows from white at the centre
 * to the full hue at the rim. A touch moves the marker; on release the colour under it is
 * reported with the marker's point, which setDefaultColor takes back later.
 */
public class ColorPicker extends View {

	public interface OnColorChangedListener {
		/**
		 * @param color the picked colour (opaque ARGB)
		 * @param hexStrColor the same colour as "rrggbb", lower case
		 * @param x the marker's x in this view
		 * @param y the marker's y in this view
		 */
		void onColorChanged(int color, String hexStrColor, float x, float y);
	}

	private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * One paint draws both marker rings; onDraw changes its colour between them.
	 */
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float markerRadius;

	private OnColorChangedListener mListener;
	private float centerX;
	private float centerY;
	private float wheelRadius;
	/**
	 * False until the first touch or setDefaultColor; no marker is drawn before that.
	 */
	private boolean hasMarker;
	private float markerX;
	private float markerY;

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp in pixels. The ring's stroke is a third of it.
		markerRadius = 8 * getResources().getDisplayMetrics().density;
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(markerRadius / 3);
	}

	public void setOnColorChangedListennerD(OnColorChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Puts the marker at a point this view reported before (a point off the wheel shows on its
	 * rim). Nothing is reported.
	 */
	public void setDefaultColor(float x, float y) {
		markerX = x;
		markerY = y;
		hasMarker = true;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2f;
		centerY = h / 2f;
		// The marker's radius is kept free at the rim, so a marker on the edge still fits in the
		// view. The floor of 1 keeps the radius positive for RadialGradient and for the division
		// in colorAt. Example: a 200×160 view at density 2 gives markerRadius 16 and a wheel
		// radius of 80 − 16 = 64.
		wheelRadius = Math.max(Math.min(w, h) / 2f - markerRadius, 1);
		// SweepGradient goes clockwise from the positive x axis; the stops follow hueAt.
		int[] hues = new int[13];
		// 13 stops 30° apart cover 0° to 360°, so the first and last stops carry the same hue
		// (270) and the seam closes. Traced: i = 0 gives 270, i = 3 (90°, the bottom) gives 180,
		// and i = 9 (270°, the top) gives 0, which is red.
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { hueAt(i * 30), 1, 1 });
		}
		huePaint.setShader(new SweepGradient(centerX, centerY, hues, null));
		// Opaque white at the centre fades to transparent white at the rim. Over the hue layer
		// this lightens the colours toward the middle.
		whitePaint.setShader(new RadialGradient(centerX, centerY, wheelRadius,
				Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(centerX, centerY, wheelRadius, huePaint);
		canvas.drawCircle(centerX, centerY, wheelRadius, whitePaint);
		if (hasMarker) {
			// Pulled onto the wheel here as well, because setDefaultColor accepts any point.
			float[] p = onWheel(markerX, markerY);
			// A black ring is drawn with a white ring inside it, so the marker shows on both light
			// and dark colours.
			markerPaint.setColor(Color.BLACK);
			canvas.drawCircle(p[0], p[1], markerRadius, markerPaint);
			markerPaint.setColor(Color.WHITE);
			canvas.drawCircle(p[0], p[1], markerRadius * 2 / 3, markerPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The point is clamped for every action before it is stored or turned into a colour.
		float[] p = onWheel(event.getX(), event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			setDefaultColor(p[0], p[1]);
			break;
		case MotionEvent.ACTION_MOVE:
			setDefaultColor(p[0], p[1]);
			break;
		case MotionEvent.ACTION_UP:
			setDefaultColor(p[0], p[1]);
			// Reported once, on release: each report is a GATT write.
			if (mListener != null) {
				int color = colorAt(p[0], p[1]);
				// The mask drops alpha, and %06x pads with zeros. Example: 0xFF0000FF gives
				// "0000ff" and 0xFFFF0000 gives "ff0000".
				String hex = String.format("%06x", color & 0xFFFFFF);
				mListener.onColorChanged(color, hex, p[0], p[1]);
			}
			break;
		default:
			break;
		}
		// Returning true for every action, ACTION_DOWN included, is what brings the moves and the
		// release of the same gesture here.
		return true;
	}

	/** The hue shown at an angle in degrees, clockwise from the positive x axis (screen axes). */
	private static float hueAt(double angle) {
		// Java's % keeps the sign of the dividend, so 360 is added and the modulus taken again.
		// Example: angle 300 gives (−30 + 360) % 360 = 330. atan2's −90° (straight up on screen)
		// gives 360 % 360 = 0, red.
		return (float) (((270 - angle) % 360 + 360) % 360);
	}

	/** The point itself, or the nearest point of the wheel's rim when it lies outside. */
	private float[] onWheel(float x, float y) {
		float dx = x - centerX;
		float dy = y - centerY;
		double d = Math.hypot(dx, dy);
		// Scales the offset down along the same ray. Example: centre (100,100), radius 64 and a
		// touch at (200,100) give d = 100 and x = 100 + 100·64/100 = 164. A touch at the exact
		// centre (d = 0) is never scaled, so there is no division by zero.
		if (d > wheelRadius) {
			x = (float) (centerX + dx * wheelRadius / d);
			y = (float) (centerY + dy * wheelRadius / d);
		}
		return new float[] { x, y };
	}

	private int colorAt(float x, float y) {
		double dx = x - centerX;
		double dy = y - centerY;
		// Distance over radius, capped at 1. The centre gives 0 (white) and the rim gives the full
		// hue.
		float saturation = (float) Math.min(Math.hypot(dx, dy) / wheelRadius, 1);
		// atan2 with screen dy, where y grows downward, measures clockwise from the positive x
		// axis. That is the convention hueAt expects.
		float hue = hueAt(Math.toDegrees(Math.atan2(dy, dx)));
		return Color.HSVToColor(new float[] { hue, saturation, 1 });
	}
}
