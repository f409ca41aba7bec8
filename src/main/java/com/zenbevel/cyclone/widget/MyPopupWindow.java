/*
 * Wraps one PopupWindow. The constructor fixes width, height and background. setContentView and
 * setParentView both have to be called before showAsLocation, and dismiss closes the popup.
 */
package com.zenbevel.cyclone.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A screen-wide PopupWindow shown over a parent view at a gravity (the bottom choice menus of
 * ImagePicker and LbsPop). Its look is the content view's own.
 */
public class MyPopupWindow {
	private final PopupWindow popup;
	private View parentView;

	public MyPopupWindow(Context context) {
		popup = new PopupWindow(context);
		popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background is what lets PopupWindow handle outside touches and Back on older
		// platforms. It is transparent so the content view's own background is all that shows.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * @param cancelable true: a touch outside the popup or the Back key also closes it
	 */
	public void setContentView(View contentView, boolean cancelable) {
		popup.setContentView(contentView);
		// Focus is what lets the popup receive the Back key. Outside touches are handled by the
		// line after it.
		popup.setFocusable(cancelable);
		popup.setOutsideTouchable(cancelable);
	}

	/** The view whose window the popup is shown over. */
	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	public void setAnimationStyle(int animationStyle) {
		popup.setAnimationStyle(animationStyle);
	}

	/** Shows the popup over the parent view's window, placed like PopupWindow.showAtLocation. */
	public void showAsLocation(int gravity, int x, int y) {
		// parentView only supplies the window to show over, and it must have been set before this
		// call.
		popup.showAtLocation(parentView, gravity, x, y);
	}

	public void dismiss() {
		popup.dismiss();
	}
}
