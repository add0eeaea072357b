/*
 * Owns one block from AideFRE.Malloc; Release frees it at most once and zeroes both fields, so
 * repeated calls and finalization do nothing more.
 */
package com.bravirex.fre;

/**
 * class  NativeBuffer
 *
 */
class NativeBuffer {
	long buffer = 0;
	long size = 0;
	
	/**
	 * Constructor
	 */
	NativeBuffer(long size) throws Throwable {
		try {
			buffer = AideFRE.Malloc(size);
		} catch (Exception e) {
			throw e;
		}
		this.size = size;
	}
	
	synchronized public void Release() {
		if (buffer != 0) {
			AideFRE.Free(buffer);
			buffer = 0;
			size = 0;
		}
	}
	
	public void finalize() {
		Release();
	}
}
