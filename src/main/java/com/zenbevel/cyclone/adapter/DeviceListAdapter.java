/*
 * Binds an ItemDevice list to recycled item_device rows. The list is held by reference, so callers
 * change it and then call notifyDataSetChanged. Every tap is passed to the IAdapterListener as a
 * row position, and the adapter never changes the list itself.
 */
package com.zenbevel.cyclone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenbevel.cyclone.impl.IAdapterListener;
import com.zenbevel.cyclone.struts.HolderDevice;
import com.zenbevel.cyclone.struts.ItemDevice;
import com.sellatec.cyclone.R;

import java.util.List;

/**
 * Rows of the device list (layout item_device): name and address, paired state, and an edit
 * button shown only with setShowEdit(true). Tapping the row connects, tapping the state of a row
 * that is not bonded pairs it, a long press asks to delete; each calls the listener with the row's
 * position.
 */
public class DeviceListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ItemDevice> mList;
	private IAdapterListener mListener;
	/**
	 * False until setShowEdit is called, which hides every row's edit button.
	 */
	private boolean mShowEdit;

	public DeviceListAdapter(Context context, List<ItemDevice> list, IAdapterListener listener) {
		mContext = context;
		mList = list;
		mListener = listener;
	}

	public void setShowEdit(boolean showEdit) {
		mShowEdit = showEdit;
		// Redraws all rows so the new edit-button visibility shows at once.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderDevice holder;
		// A new row inflates the layout once and caches its views in a HolderDevice tag, which
		// recycled rows reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device, parent, false);
			holder = new HolderDevice();
			holder.setLayout(convertView.findViewById(R.id.list_child));
			holder.setTextView((TextView) convertView.findViewById(R.id.chat_msg));
			holder.setStateView((TextView) convertView.findViewById(R.id.chat_state));
			holder.setbEditView_btn((Button) convertView.findViewById(R.id.chat_btn));
			convertView.setTag(holder);
		} else {
			holder = (HolderDevice) convertView.getTag();
		}

		final ItemDevice item = mList.get(position);
		// Name and address go on two lines of the same text view.
		holder.getTextView().setText(item.getName() + "\n" + item.getAddress());
		if (item.isOpen()) {
			holder.getStateView().setText(R.string.string_haspair);
			holder.getStateView().setTextColor(mContext.getResources().getColor(R.color.blue));
		} else {
			holder.getStateView().setText(R.string.string_nopair);
			holder.getStateView().setTextColor(mContext.getResources().getColor(R.color.gray6));
		}
		// Set on every bind, because a recycled row keeps the visibility of the row it last
		// showed.
		holder.getbEditView_btn().setVisibility(mShowEdit ? View.VISIBLE : View.GONE);

		// Listeners are attached again on every bind so a recycled row reports its new position,
		// not the one it was made for.
		holder.getLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemClick(position);
			}
		});
		holder.getLayout().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mListener.onItemDeleteClick(position);
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		holder.getStateView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a bonded row the state text acts like the row itself and connects.
				if (item.isOpen()) {
					mListener.onItemClick(position);
				} else {
					mListener.onItemPair(position);
				}
			}
		});
		holder.getbEditView_btn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemEdit(position);
			}
		});
		return convertView;
	}
}
