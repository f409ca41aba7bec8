/*
 * Clips ImageView's normal drawing to a circle. onDraw rebuilds the path for the current size,
 * saves the canvas, clips it, lets ImageView draw and then restores.
 */
package com.zenbevel.cyclone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn round: its picture is clipped to the largest circle centred in the view
 * (the avatar on the Me tab).
 */
public class RoundImageView extends ImageView {
	private final Path circle = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// Reset on every draw; otherwise a new circle would be added at each size change and the
		// clip would widen.
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// The save and the restore keep the clip from affecting anything drawn on this canvas
		// afterwards.
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
