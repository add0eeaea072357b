// Stand-in for the AIR runtime's Java API (com.adobe.fre): the runtime is not on these machines.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A bitmap: width*height pixels of B, G, R, A bytes in a direct buffer, premultiplied when the
 * bitmap is transparent.
 */
public class FREBitmapData extends FREObject {
	private final int width;
	private final int height;
	private final boolean transparent;
	private final ByteBuffer bits;

	public FREBitmapData(int width, int height, boolean transparent) {
		super(null);
		this.width = width;
		this.height = height;
		this.transparent = transparent;
		bits = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
	}

	/**
	 * Empty here, unlike AIR, which locks the bitmap until release.
	 */
	public void acquire() {
	}

	public void release() {
	}

	public ByteBuffer getBits() {
		return bits;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean hasAlpha() {
		return transparent;
	}

	public boolean isPremultiplied() {
		return transparent;
	}
}
