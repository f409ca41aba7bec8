/*
 * Turns each backup record into two texts. One is when the backup was made, formatted in the
 * device's locale. The other is a one-line summary that describe builds by joining label: value
 * pairs through append. setList replaces the rows but does not redraw them, so
 * notifyDataSetChanged has to follow it.
 */
package com.zenbevel.cyclone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbevel.cyclone.response.DrviceInfoResponse;
import com.sellatec.cyclone.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the backup list (command 103), in the server's order: each shows when the backup
 * was made and its setting values. A disabled setting reads as "off".
 */
public class DrviceMessageListAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Starts empty and is never null, so getCount is 0 before the first setList.
	 */
	private List<DrviceInfoResponse> list = new ArrayList<DrviceInfoResponse>();

	public DrviceMessageListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/** A null list empties the rows. */
	public void setList(List<DrviceInfoResponse> list) {
		// The caller's list is kept, not copied, so the caller's later changes show at the next
		// redraw.
		this.list = list != null ? list : new ArrayList<DrviceInfoResponse>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DrviceInfoResponse getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the backups' own ids, not positions.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; both texts are set on every bind, so no old values remain.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drvice_message_itme, parent, false);
		}
		DrviceInfoResponse info = list.get(position);
		TextView time = (TextView) convertView.findViewById(R.id.message_time_item);
		// getCreateTime is read as epoch milliseconds and shown as year-month-day hour:minute in
		// local time.
		time.setText(context.getString(R.string.backup_time, new SimpleDateFormat(
				"yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(info.getCreateTime()))));
		TextView content = (TextView) convertView.findViewById(R.id.message_content_item);
		content.setText(describe(info));
		return convertView;
	}

	/** The backup's values, one "label: value" per setting, then its remark if it has one. */
	private String describe(DrviceInfoResponse info) {
		StringBuilder sb = new StringBuilder();
		append(sb, R.string.set_lable_hardstart_value, info.getHardStart() == 1, String.valueOf(info.getHardStartValue()));
		append(sb, R.string.set_lable_softstart_value, info.getSoftStart() == 1, String.valueOf(info.getSoftStartValue()));
		// Speeding shows both proportions as a pair, such as [80,20], or off when its switch is
		// off.
		append(sb, R.string.set_lable_speeding_value, info.getHypervelocitySwitch() == 1,
				"[" + info.getHypervelocityProportion() + "," + info.getLowSpeedProportion() + "]");
		// Rotation, reverse speed, both currents, Hall type and undervoltage have no switch, so
		// they always show their value.
		append(sb, R.string.set_lable_rotation_value, true, context.getString(info.getRotationDirection() == 1
				? R.string.set_value_rotation_pos_value : R.string.set_value_rotation_back_value));
		append(sb, R.string.set_lable_handcruise_value, info.getManuallyCruise() == 1, context.getString(R.string.on));
		append(sb, R.string.set_lable_autocruise_value, info.getAutoCruise() == 1, context.getString(R.string.on));
		append(sb, R.string.set_lable_speedlimit_value, info.getLimitSpeed() == 1, info.getLimitSpeedValue() + "%");
		append(sb, R.string.set_lable_reversespeed_value, true, info.getAsternSpeed() + "%");
		append(sb, R.string.set_lable_ebsbrake_value, info.getEBSBrakes() == 1, String.valueOf(info.getEBSValue()));
		append(sb, R.string.set_lable_maxA_value, true, info.getMaxbatteryFlow() + "%");
		append(sb, R.string.set_lable_maxphaseA_value, true, info.getMaxPhaseLineFlow() + "%");
		// Hall type 1 reads "120"; any other value reads "60".
		append(sb, R.string.set_lable_holzer_value, true, info.getHallSensorTyp() == 1 ? "120" : "60");
		append(sb, R.string.set_lable_powersave_value, info.getPowerSavingMode() == 1, context.getString(R.string.on));
		append(sb, R.string.set_lable_curveS_value, info.getsCurveGovernor() == 1, context.getString(R.string.on));
		append(sb, R.string.set_lable_boostpower_value, info.getbOOSTSwitch() == 1, context.getString(R.string.on));
		append(sb, R.string.set_lable_undervoltage_value, true, String.valueOf(info.getAdjustableUndervoltage()));
		append(sb, R.string.set_lable_antitheft_value, info.getTheft() == 1, context.getString(R.string.on));
		// A null or empty remark adds nothing.
		if (info.getRemark() != null && info.getRemark().length() > 0) {
			sb.append('\n').append(context.getString(R.string.remarks)).append(": ").append(info.getRemark());
		}
		return sb.toString();
	}

	private void append(StringBuilder sb, int label, boolean on, String value) {
		// A separator goes only between pairs, so a summary never starts with "; ".
		if (sb.length() > 0) {
			sb.append("; ");
		}
		sb.append(context.getString(label)).append(": ")
				.append(on ? value : context.getString(R.string.string_close));
	}
}
