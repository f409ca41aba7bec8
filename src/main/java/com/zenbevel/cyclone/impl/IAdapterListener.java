/*
 * Listener for list-item edit, click, delete-click and pair actions, each identified by an int
 * tag.
 */
package com.zenbevel.cyclone.impl;

public interface IAdapterListener {

	void onItemEdit(int tag);
	void onItemClick(int tag);
	void onItemDeleteClick(int tag);
	void onItemPair(int tag);
}
