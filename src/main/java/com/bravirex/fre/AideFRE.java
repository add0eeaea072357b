package com.bravirex.fre;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/*
 * class  AideFRE
 *
 */
public class AideFRE {

	//set this log=true for creating log file at /sdcard/external_sd/javaLog.txt
	private static boolean log = true;

	//FOR MEMORY ALLOCATION 
	protected static native long Malloc(long size);
	/**
	 * Pairs with Malloc; NativeBuffer owns the memory it returns.
	 */
	protected static native boolean Free(long buffer);

	//CONVERTS AIR BUFFER TO Native BUFFER
	protected static native boolean CopyBuffer(long srcBuffer, long dstBuffer, long sizeInBytes, int formatType, boolean hasAlpha, int red, int green, int blue);
	/**
	 * Same colour arguments as CopyBuffer, as separate 0–255 components.
	 */
	protected static native boolean CopyByteBuffer(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int startPosition, boolean hasAlpha, int red, int green, int blue);

	/**
	 * Returns the byte count of a direct buffer such as the bits of an FREBitmapData.
	 */
	protected static native long GetSizeInBytes(ByteBuffer buffer);

	
	//GETS ONLY THE ADDRESS OF THE BUFFER 
	protected static native long GetPointer(ByteBuffer buffer);

	//ADVANCED MEMORY OPERATIONS
	protected static native void PreMultiplyBuffer(long srcBuffer, long size);
	
	protected static native void MultiplyAlpha(ByteBuffer buffer);
	protected static native void DivideAlpha(ByteBuffer buffer);

	/**
	 *  Writes a log for the passed message
	 */
	public void traceWrite(String message) {
		// With log set to true, every call writes.
		if (log){
			// Opened without append, so each call replaces the file and only the last message
			// remains.
			try (FileOutputStream outputStream = new FileOutputStream (new File("/sdcard/external_sd/javaLog.txt"))) { 
				outputStream.write(message.getBytes());

			} catch (FileNotFoundException e) { 
				e.printStackTrace(); 

			} catch (IOException e) { 
				e.printStackTrace(); 
			} 
		}
	}
}
