/*
 * Keeps the right-hand compound drawable in step with the text. Every edit passes through
 * afterTextChanged to updateClearIcon. A release over the icon's strip empties the text, and that
 * edit removes the icon again.
 */
package com.zenbevel.cyclone.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.sellatec.cyclone.R;

/**
 * An EditText that shows a clear icon at its right end while it holds text; tapping the icon
 * empties the field. Drawables set on the other sides are kept.
 */
public class ClearableEditTextWithIcon extends EditText implements TextWatcher {

	private Drawable clearIcon;

	public ClearableEditTextWithIcon(Context context) {
		super(context);
		initView();
	}

	public ClearableEditTextWithIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ClearableEditTextWithIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		clearIcon = getResources().getDrawable(R.drawable.icon_edit_delete);
		// setCompoundDrawables draws a drawable at its own bounds. Without this line the icon
		// would have empty bounds and would not show.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		addTextChangedListener(this);
		// The super constructor has already applied any text from XML. This call therefore shows
		// the icon for it, because the listener added above came too late to hear that text.
		updateClearIcon();
	}

	/** Shows the clear icon only while there is text to clear. */
	private void updateClearIcon() {
		Drawable[] drawables = getCompoundDrawables();
		// The array is ordered left, top, right, bottom. Only the right slot is replaced, and the
		// other three are passed back as they were.
		setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearIcon : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the release is checked; down and move go to EditText as usual. The hit strip runs
		// from the right edge, less the padding, back by the icon's width. Example: width 300,
		// right padding 10 and an icon 40 wide accept x ≥ 250.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
			// This fires afterTextChanged, which hides the icon again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateClearIcon();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
