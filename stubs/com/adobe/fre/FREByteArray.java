// Stand-in for the AIR runtime's Java API (com.adobe.fre): the runtime is not on these machines.
package com.adobe.fre;

import java.nio.ByteBuffer;

/** A byte array of a given length, its bytes in a direct buffer. */
public class FREByteArray extends FREObject {
	private final ByteBuffer bytes;

	public FREByteArray(int length) {
		super(null);
		bytes = ByteBuffer.allocateDirect(length);
	}

	/**
	 * Empty here, unlike AIR, which locks the bytes.
	 */
	public void acquire() {
	}

	public void release() {
	}

	public ByteBuffer getBytes() {
		return bytes;
	}
}
