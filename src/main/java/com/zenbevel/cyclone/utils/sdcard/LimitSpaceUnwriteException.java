/*
 * A checked exception, so every caller of MultiCard.getWritePath must catch or declare it.
 */
package com.zenbevel.cyclone.utils.sdcard;

/**
 * No mounted card has room to write a file of the asked storage type.
 */
public class LimitSpaceUnwriteException extends Exception {
	private static final long serialVersionUID = 1L;

	public LimitSpaceUnwriteException(String message) {
		super(message);
	}
}
