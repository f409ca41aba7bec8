/*
 * A tab for the bottom navigation bar. It inflates its layout into itself and reports its index to
 * the callback when the container is clicked. setSelectedButton switches between two drawables and
 * two title colours. The button keeps no selection state of its own, so the owner calls
 * setSelectedButton on every tab whenever the selection changes.
 */
package com.zenbevel.cyclone.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellatec.cyclone.R;

/**
 * 底部导航按钮：图标加标题（布局 navi_tab_button），点击时把自己的序号交给回调。
 */
public class NaviTabButton extends FrameLayout {

	public interface NaviTabCallBack {
		void navitabSelect(int which);
	}

	private ImageView mImage;
	private TextView mTitle;
	private Drawable mSelectedImage;
	private Drawable mUnselectedImage;
	private int mIndex;
	private NaviTabCallBack mCallBack;

	public NaviTabButton(Context context) {
		super(context);
		initView(context);
	}

	public NaviTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NaviTabButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// Attached to this FrameLayout, so the findViewById calls below find the inflated
		// children.
		LayoutInflater.from(context).inflate(R.layout.navi_tab_button, this, true);
		mImage = (ImageView) findViewById(R.id.tab_btn_default);
		mTitle = (TextView) findViewById(R.id.tab_btn_title);
		// The listener sits on the inner container, not on this view, so clicks are caught over
		// the whole container.
		findViewById(R.id.tab_btn_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is read at click time, so a later setIndex takes effect. It is 0 until
				// setIndex is called.
				if (mCallBack != null) {
					mCallBack.navitabSelect(mIndex);
				}
			}
		});
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public void setSelectedImage(Drawable drawable) {
		mSelectedImage = drawable;
	}

	public void setUnselectedImage(Drawable drawable) {
		mUnselectedImage = drawable;
	}

	/**
	 * Shows the selected or unselected image and colours the title to match.
	 */
	public void setSelectedButton(boolean selected) {
		// An image that was never set is null here, and passing null leaves the ImageView empty.
		mImage.setImageDrawable(selected ? mSelectedImage : mUnselectedImage);
		mTitle.setTextColor(getResources().getColor(selected ? R.color.blue : R.color.gray6));
	}

	public void setNaviTabCallBack(NaviTabCallBack callBack) {
		mCallBack = callBack;
	}
}
