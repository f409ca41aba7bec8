/*
 * Shows a menu screen of six rows, one click listener handling them all. Only the "walk with me"
 * row does real work: it opens the map activity when a phone number is stored in ConfKeyValue, and
 * otherwise opens LoginActivity with the GOMAP type extra. The other five rows show the same "not
 * open" toast. Through BaseFragment it also takes part in the shared Bluetooth wiring.
 */
package com.zenbevel.cyclone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbevel.cyclone.activity.BaiduMapActivity;
import com.zenbevel.cyclone.activity.LoginActivity;
import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.utils.StringUtil;
import com.zenbevel.cyclone.utils.ToastUtil;
import com.sellatec.cyclone.R;

public class Discover extends BaseFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View fragmentView = inflater.inflate(R.layout.discover_fragement, container, false); 
		TextView tvTitle=(TextView)fragmentView.findViewById(R.id.title_text);
		tvTitle.setText(getString(R.string.main_riders_circle));
		RelativeLayout rlWalkWithMe = (RelativeLayout)fragmentView.findViewById(R.id.walk_wiht_me);
		rlWalkWithMe.setOnClickListener(this);
		RelativeLayout rlIntegralPlan = (RelativeLayout)fragmentView.findViewById(R.id.integral_plan);
		rlIntegralPlan.setOnClickListener(this);
		RelativeLayout rlMyAttentionFriend = (RelativeLayout)fragmentView.findViewById(R.id.my_attention_friend);
		rlMyAttentionFriend.setOnClickListener(this);
		RelativeLayout rlFriendsShare = (RelativeLayout)fragmentView.findViewById(R.id.friends_share);
		rlFriendsShare.setOnClickListener(this);
		RelativeLayout rlControllerOfMyAttention = (RelativeLayout)fragmentView.findViewById(R.id.controller_of_my_concern);
		rlControllerOfMyAttention.setOnClickListener(this);
		RelativeLayout rlBrowse = (RelativeLayout)fragmentView.findViewById(R.id.browse);
		rlBrowse.setOnClickListener(this);
		return fragmentView;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.walk_wiht_me:
			// An empty stored phone number routes to LoginActivity, which receives
			// LoginActivity.GOMAP under its TYPE key; a non-empty one opens BaiduMapActivity
			// directly.
			if (StringUtil.isEmpty(ConfKeyValue.getPhone())) {
				intent = new Intent();
				intent.putExtra(LoginActivity.TYPE, LoginActivity.GOMAP);
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent();
				intent.setClass(getActivity(), BaiduMapActivity.class);
				startActivity(intent);
			}
			break;
		// These cases fall through to one shared toast.
		case R.id.integral_plan:
		case R.id.my_attention_friend:
		case R.id.friends_share:
		case R.id.controller_of_my_concern:
		case R.id.browse:
			ToastUtil.showToast(getActivity(), R.string.toast_not_open);
			break;
		default:
			break;
		}
	}
}
