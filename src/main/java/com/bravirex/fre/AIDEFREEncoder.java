/*
 * Encodes a runtime bitmap to JPEG or PNG, either to a file or, with an empty path, to memory, on
 * a background thread. Each EncodeTo call acquires the bitmap, builds an encoder with format
 * options, sets RGB, 8-bit depth and size, and copies the pixels with the native CopyBuffer either
 * in place or into a newly allocated NativeBuffer clone. It then releases the bitmap and starts a
 * thread that writes the buffer and reports progress, finished and error events. For memory
 * output, GetImageSize and GetByteArray read the result afterwards. ReleaseBuffer waits for a
 * running thread and frees the clone.
 */
package com.bravirex.fre;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.bravirex.AIDEColorSpace;
import com.bravirex.AIDEDimension;
import com.bravirex.AIDEEncoder;
import com.bravirex.AIDEException;
import com.bravirex.AIDEJpegQuality;
import com.bravirex.AIDENativeException;
import com.bravirex.AIDEPackingType;
import com.bravirex.AIDEPngCompression;
import com.bravirex.AIDETransparencyType;
import com.bravirex.JpegEncodeOptions;
import com.bravirex.PixelPartInfo;
import com.bravirex.PngEncodeOptions;

import java.nio.ByteBuffer;

/**
 * AIDEFREEncoder
 *
 */
public class AIDEFREEncoder {

	AIDEEncoder encoder;
	Thread myThread = null; 
	/**
	 * The clone is freed by ReleaseBuffer or by the encoding thread once it has written the data.
	 */
	NativeBuffer mCloneBuffer = null;
	boolean mCanModifyBuffer = false;
	/**
	 * Empty string selects in-memory output; null until the first encode call.
	 */
	String outFileName = null;
	AIDEContextGenerator freContext = null;

	/**
	 * Allocates native memory of the bitmap's byte size; CopyBuffer fills it later.
	 */
	private static NativeBuffer CloneBuffer(FREBitmapData bitmapData) throws Throwable {
		return new NativeBuffer(AideFRE.GetSizeInBytes(bitmapData.getBits()));
	}

	private static AIDEEncoder CreateJPEGEncoder(String sFilePath, FREBitmapData bitmapData, Integer qualityLevel) {
		JpegEncodeOptions encodeJpegOptions;
		
		encodeJpegOptions = new JpegEncodeOptions();
		// Picks the enum constant by ordinal; values at or past the constant count fall back to
		// default quality, and a negative level throws ArrayIndexOutOfBoundsException.
		encodeJpegOptions.SetQualityLevel( qualityLevel < AIDEJpegQuality.values().length ? 
				AIDEJpegQuality.values()[qualityLevel] : 
				AIDEJpegQuality.eAIDEDefaultQuality);
		encodeJpegOptions.SetPackingType(AIDEPackingType.eAIDEInterleavedPacking);
		
		// An empty path selects the constructor without a file, so the encoded bytes are read back
		// through GetImageSize and GetByteArray.
		return (!sFilePath.equals("")) ?  new AIDEEncoder(sFilePath, encodeJpegOptions) : new AIDEEncoder(encodeJpegOptions);
	}

	private static AIDEEncoder CreatePNGEncoder(String sFilePath, FREBitmapData bitmapData,Integer compressionLevel) throws Exception {
		PngEncodeOptions encodePngOptions;
		
		encodePngOptions = new PngEncodeOptions();
		
		// Unlike the JPEG quality, an out-of-range PNG level, negative ones included, fails with
		// an exception.
		if(compressionLevel < AIDEPngCompression.values().length && compressionLevel >= 0){
			encodePngOptions.SetCompression(AIDEPngCompression.values()[compressionLevel]);
		}
		else{
			throw new Exception("Compression level is out of range");
		}

		return (!sFilePath.equals("")) ?  new AIDEEncoder(sFilePath, encodePngOptions) : new AIDEEncoder(encodePngOptions);
	}

	private static long GetDestBuffer(FREBitmapData bitmapData, NativeBuffer cloneBuffer, boolean canModifyBuffer) throws Throwable {
		// In-place mode converts inside the bitmap's own memory; otherwise the clone's address is
		// used.
		return canModifyBuffer ? AideFRE.GetPointer(bitmapData.getBits()) : cloneBuffer.buffer;
	}

	private void SetBuffers(FREBitmapData bitmapData, boolean canModifyBuffer) throws Throwable {
		try{
			// Reads the field, not the parameter, so callers set mCanModifyBuffer before this
			// call.
			if (!this.mCanModifyBuffer) {
					mCloneBuffer = AIDEFREEncoder.CloneBuffer(bitmapData);
			}
		}
		catch (Exception e) {
			throw e;
		}
	}

	private static void SetGeneralEncoderOptions(AIDEEncoder encoder, FREBitmapData bitmapData) throws Throwable {
		encoder.SetColorSpace(AIDEColorSpace.eAIDERGB);
		encoder.SetCommonColorBitDepth(8);

		AIDEDimension imageSize = new AIDEDimension(bitmapData.getWidth(), bitmapData.getHeight());
		encoder.SetImageSize(imageSize);
	}

	private static void SetJPEGEncoderOptions(AIDEEncoder encoder, FREBitmapData bitmapData) throws Throwable {
		int[] componentIndices = new int[]{ 2, 1, 0, 3};
		// JPEG always passes 3 as the first argument, where PNG passes 4 for bitmaps with alpha.
		encoder.SetPixelPartInfo(0, new PixelPartInfo(3, componentIndices, bitmapData.getWidth()*4, 32, 0));
	}

	private static void SetPNGEncoderOptions(AIDEEncoder encoder, FREBitmapData bitmapData) throws Throwable {
		int[] componentIndices = new int[]{ 2, 1, 0, 3};
		PixelPartInfo ppInfo;

		// Alpha bitmaps also declare alpha transparency and pass 4 instead of 3 to PixelPartInfo.
		if (bitmapData.hasAlpha() ){ 
			encoder.SetTransparencyType(AIDETransparencyType.eAIDEAlpha);  
			ppInfo = new PixelPartInfo(4, componentIndices, bitmapData.getWidth()*4, 32, 0);
		} else {
			ppInfo = new PixelPartInfo(3, componentIndices, bitmapData.getWidth()*4, 32, 0);
		}
		
		encoder.SetPixelPartInfo(0, ppInfo);
	}

	public AIDEFREEncoder(AIDEContextGenerator freContext) {
		this.freContext = freContext;
	}

	public void EncodeToJpeg(String sFilePath, FREBitmapData bitmapData, Integer qualityLevel, boolean canModifyBuffer, Integer fillColor) throws Throwable {
		// Tracks whether the catch block still owes a release of the bitmap.
		boolean isAcquired = false;

		try {
			bitmapData.acquire();
			isAcquired=true;
			this.outFileName = sFilePath;
			this.mCanModifyBuffer = canModifyBuffer;

			this.encoder = AIDEFREEncoder.CreateJPEGEncoder(sFilePath, bitmapData, qualityLevel);

			AIDEFREEncoder.SetGeneralEncoderOptions(this.encoder, bitmapData);

			AIDEFREEncoder.SetJPEGEncoderOptions(this.encoder, bitmapData);

			SetBuffers(bitmapData, canModifyBuffer);

			final long srcBuffer  = AideFRE.GetPointer(bitmapData.getBits());		

			final long destBuffer = GetDestBuffer(bitmapData, mCloneBuffer, canModifyBuffer);

			int colorToRemove = fillColor;

			// The fill colour is split into its three low bytes; for example 0x336699 gives red
			// 51, green 102, blue 153, and any bits above them are masked away.
			boolean isCopied = AideFRE.CopyBuffer(srcBuffer, destBuffer, AideFRE.GetSizeInBytes(bitmapData.getBits()),
					this.encoder.GetFormatType(), bitmapData.hasAlpha(), (colorToRemove & 0x00FF0000) >> 16 , (colorToRemove & 0x0000FF00)>>8 ,(colorToRemove & 0x000000FF));
			
			if (!isCopied) 
				throw new AIDENativeException("Could not copy the Bitmap buffer");

			// The thread snapshots the encoder, path, mode and clone at creation.
			SetChildThread(destBuffer);
			
			if(myThread==null){
				throw new Exception("Could not create child thread");
			}
			// The bitmap is released before the thread starts; the thread works only from
			// destBuffer.
			bitmapData.release();
		}
		catch (Exception e) {
			// Frees a clone allocated during this call, after waiting for any earlier thread that
			// is still running.
			ReleaseBuffer();
			if (isAcquired) bitmapData.release();
			throw e;
		}
		// Reached only after setup succeeded and the bitmap was released.
		myThread.start();		
	}

	public void EncodeToPng(String sFilePath, FREBitmapData bitmapData, boolean canModifyBuffer,Integer compressionLevel) throws Throwable {		
		boolean isAcquired = false;

		try {
			bitmapData.acquire();
			isAcquired=true;
			this.outFileName = sFilePath;
			this.mCanModifyBuffer = canModifyBuffer;
			
			this.encoder = AIDEFREEncoder.CreatePNGEncoder(sFilePath, bitmapData,compressionLevel);

			AIDEFREEncoder.SetGeneralEncoderOptions(this.encoder, bitmapData);

			AIDEFREEncoder.SetPNGEncoderOptions(this.encoder, bitmapData);

			SetBuffers(bitmapData, canModifyBuffer);

			final long srcBuffer  = AideFRE.GetPointer(bitmapData.getBits());		

			final long destBuffer = GetDestBuffer(bitmapData, mCloneBuffer, canModifyBuffer);

			// PNG passes zero for all three fill channels.
			boolean isCopied = AideFRE.CopyBuffer(srcBuffer, destBuffer, AideFRE.GetSizeInBytes(bitmapData.getBits()),
					this.encoder.GetFormatType(), bitmapData.hasAlpha(),0,0,0);
			
			if (!isCopied) 
				throw new AIDENativeException("Could not copy the Bitmap buffer");

			SetChildThread(destBuffer);
			
			if(myThread==null)
				throw new Exception("Could not create child thread");
			bitmapData.release();
		}
		catch (Exception e) {
			ReleaseBuffer();
			if (isAcquired) bitmapData.release();
			throw e;
		}
		myThread.start();
	}
	
	public void GetByteArray(FREByteArray bitmap) throws Throwable{
		boolean isAcquired = false;

		// Encoded data is only held in memory when the path was empty.
		if (!outFileName.equals("")) 
			throw new AIDEException("Image is written to File");
		try{
			bitmap.acquire();
			isAcquired=true;
			ByteBuffer byteBuffer = bitmap.getBytes();
			this.encoder.FillEncodedData(byteBuffer);
			bitmap.release();
		}
		catch (Exception e) {
			if (isAcquired) bitmap.release();
			throw e;
		}
	}
	
	public Integer GetImageSize(){
		if (!outFileName.equals("")) 
			return -1;
		
		long sz = this.encoder.EncodedImageSize();
		
		// -1 covers file output, a negative size and sizes above Integer.MAX_VALUE.
		return (sz < 0 || sz > Integer.MAX_VALUE) ? -1 : (int) sz;
	}
	
	public void ReleaseBuffer(){
		try {
			// Joining first keeps the clone from being freed while the thread still writes from
			// it; if interrupted, the clone is left allocated.
			if(myThread!= null && myThread.isAlive()){
				myThread.join();
				myThread = null;
			}
			if(mCloneBuffer != null){
				mCloneBuffer.Release();
				mCloneBuffer = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	protected void SetChildThread(final long buffer){
		// Field initializers copy the shared state now, so a later encode call that overwrites
		// those fields does not affect this run.
		myThread = new Thread(){
			AIDEEncoder enc = encoder; 
			AIDEContextGenerator context=freContext;
			long workBuffer=buffer; 
			String outFile = outFileName;
			boolean canModifyBuffer = mCanModifyBuffer;
			// Null in in-place mode; in clone mode it is null only when no clone exists.
			NativeBuffer workClone = mCanModifyBuffer ? null : mCloneBuffer;
			private void ClearCloneBuffer() {
				try{if (workClone != null) {
					workClone.Release();
					// The outer field is cleared only if it still holds this clone, so a clone
					// from a newer call is kept.
					if (mCloneBuffer == workClone) mCloneBuffer = null;
				}}catch(Exception e){}
			}
			
			public void run(){
				// A missing clone is reported as a finished event carrying a message, not as an
				// error.
				if (!canModifyBuffer && workClone == null) 
					context.dispatchEvent("Buffer not cloned", "finished");
				else{
					try {	
						context.dispatchEvent("0", "progress");
						enc.WriteInterleavedBuffer(workBuffer);
						enc.flush();
						
						// The clone is freed after flush and before finished, so waiting code sees
						// the memory already returned.
						ClearCloneBuffer();
						
						context.dispatchEvent("100", "progress");
						// The finished event carries the output path, which is empty for in-memory
						// output.
						context.dispatchEvent(outFile, "finished");
					} catch (Throwable e) {
						e.printStackTrace();
						ClearCloneBuffer();
						
						context.dispatchEvent("100", "progress");
						String errorMessage = e.toString();
						if (e.getMessage() != null) errorMessage = e.getMessage();	
						
						context.dispatchEvent(errorMessage, "error");
					}
				}
			}
	    };
	}

	
	public void finalize() {
		ReleaseBuffer();
	}

}
