/*
 * Groups four Android views, a layout View, a Button and two TextViews, so callers can store and
 * fetch them together through plain getters and setters. Nothing here creates or checks the views,
 * and each one stays null until it is set.
 */
package com.zenbevel.cyclone.struts;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class HolderDevice {

	private Button bEditView_btn;

	private View layout;

	private TextView textView;
	
	private TextView stateView;
	
	public Button getbEditView_btn() {
		return bEditView_btn;
	}

	public void setbEditView_btn(Button bEditView_btn) {
		this.bEditView_btn = bEditView_btn;
	}

	public View getLayout() {
		return layout;
	}

	public void setLayout(View layout) {
		this.layout = layout;
	}

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public TextView getStateView() {
		return stateView;
	}

	public void setStateView(TextView stateView) {
		this.stateView = stateView;
	}
	
}
