/*
 * Keeps a short static list of spare arrays shared by all threads; obtain takes one out and
 * recycle puts one back, both under the class lock.
 */
package com.zenbevel.cyclone.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A few reusable byte buffers, so repeated stream reads (MD5 of files) don't each allocate one.
 */
public class ByteBufferPool {
	// 最多保留的空闲缓冲区个数
	private static final int MAX_FREE = 4;

	private static final List<byte[]> free = new ArrayList<byte[]>();

	/** A buffer of at least size bytes: a recycled one when one is big enough, else a new one. */
	public static synchronized byte[] obtain(int size) {
		for (int i = 0; i < free.size(); i++) {
			if (free.get(i).length >= size) {
				// First fit: the buffer may be longer than asked for and still holds old data, so
				// use only the bytes actually read into it.
				return free.remove(i);
			}
		}
		return new byte[size];
	}

	/** Gives a buffer back for reuse; beyond MAX_FREE kept buffers it is left to the GC. */
	public static synchronized void recycle(byte[] buffer) {
		// Give each buffer back only once and stop using it afterwards; if it were recycled twice,
		// two callers could end up sharing it.
		if (free.size() < MAX_FREE) {
			free.add(buffer);
		}
	}
}
