/*
 * Opens one image file with AIDEDecoder and fills a runtime bitmap's pixel memory on a background
 * thread. CreateDecoder must run first: it builds the decoder with 8-bit interleaved BGR options,
 * forced transparency and a palette, records the file name, then probes transparency with a second
 * decoder. GetWidth, GetHeight and HasTransparency read that state. DecodeToBitmap passes the
 * bitmap's native address and size to a new thread, which reports progress, finished and error
 * through the context's async status events.
 */
package com.bravirex.fre;

import com.adobe.fre.FREBitmapData;
import com.bravirex.AIDEBitDepthTransform;
import com.bravirex.AIDEColorSpaceTransform;
import com.bravirex.AIDEDecoder;
import com.bravirex.AIDEPackingType;
import com.bravirex.AIDETransparencyTransform;
import com.bravirex.AIDETransparencyType;
import com.bravirex.DecodeOptions;

/**
 * AIDEFREDecoder
 *
 */
public class AIDEFREDecoder {
	private AIDEDecoder decoder;
	private DecodeOptions decodeOptions;
	private String fileName;	
	private AIDEContextGenerator freContext = null;
	/**
	 * Stays true until FetchTransparency overwrites it.
	 */
	boolean isTransparent = true;	
	
	Thread myThread = null;

	/**
	 * Constructor
	 */
	public AIDEFREDecoder(AIDEContextGenerator freContext) {
		this.freContext = freContext;
	}
	
	/**
	 * Uses the same options as CreateDecoder except that no transparency setting is made; only
	 * eAIDEAlpha counts as transparent.
	 */
	private boolean FetchTransparency() {
		DecodeOptions options = new DecodeOptions();
		options.SetBitDepth(AIDEBitDepthTransform.eAIDEBitDepthAs8);
		options.SetPackingType(AIDEPackingType.eAIDEInterleavedPacking);
		options.SetColorSpace(AIDEColorSpaceTransform.eAIDEColorSpaceAsBGR);
		options.SetPalette(true);
		AIDEDecoder transparencyDecoder = new AIDEDecoder(fileName, options);
		AIDETransparencyType type = transparencyDecoder.GetTransparencyType();
		if (type.equals(AIDETransparencyType.eAIDEAlpha)){
			isTransparent = true;
		}
		else{
			isTransparent = false;
		}
		return isTransparent;
	}
	
	public void CreateDecoder(String fileName) throws Exception {		
		try{
			decodeOptions=new DecodeOptions();
			decodeOptions.SetBitDepth(AIDEBitDepthTransform.eAIDEBitDepthAs8);
			decodeOptions.SetPackingType(AIDEPackingType.eAIDEInterleavedPacking);
			decodeOptions.SetTransparency(AIDETransparencyTransform.eAIDETransparencyAlways);
			decodeOptions.SetColorSpace(AIDEColorSpaceTransform.eAIDEColorSpaceAsBGR);				
			decodeOptions.SetPalette(true);		
			decoder =new AIDEDecoder (fileName,decodeOptions);
			// Must be stored before FetchTransparency, which opens the file by this field.
			this.fileName=fileName;
			FetchTransparency();
		}
		catch (Exception e) {
            throw e;
        }
	}
		
	public void DecodeToBitmap(FREBitmapData bitmapData) throws Throwable {
		bitmapData.acquire();
		try{
			// Pointer and size are read while the bitmap is acquired; the release comes after the
			// thread starts, or before the rethrow if setup fails.
			SetChildThread(AideFRE.GetPointer(bitmapData.getBits()), AideFRE.GetSizeInBytes(bitmapData.getBits()), bitmapData.isPremultiplied(), bitmapData.hasAlpha());
			myThread.start();
		}
		catch (Exception e) {		
			bitmapData.release();
			throw e;
		}
		bitmapData.release();		
	}
	
	public Integer GetHeight(){		
		return decoder.GetImageSize().mHeight;
	}
	
	public Integer GetWidth(){		
		return decoder.GetImageSize().mWidth;
	}
	
	public boolean HasTransparency(){							
		return isTransparent;
	}

	/**
	 * The fields copy the arguments and the current decoder and context when the thread is
	 * created, so a later CreateDecoder does not change what this thread fills.
	 */
	protected void SetChildThread(final long buffer, final long length, final boolean premultiplied, final boolean transparent){
		myThread = new Thread(){
			AIDEDecoder dec = decoder; 
			AIDEContextGenerator context=freContext;
			long workBuffer=buffer; 
			boolean isPremult = premultiplied; 
			boolean isTransp = transparent; 
			long workBufferLength=length;
			public void run(){
				try {	
					context.dispatchEvent("0", "progress");
					dec.FillInterleavedPixelPartBuffers(workBuffer);
					// Premultiplication runs only when the format type equals this constant and
					// the bitmap is both premultiplied and has alpha.
					if(dec.GetFormatType()== 1347307264 && isPremult && isTransp) {
						AideFRE.PreMultiplyBuffer(workBuffer, workBufferLength);
					}
					
					context.dispatchEvent("100", "progress");
					context.dispatchEvent("true", "finished");
				} 
				catch (Throwable e) {
					e.printStackTrace();
					context.dispatchEvent("100", "progress");
					String errorMessage = e.toString();
					if (e.getMessage() != null) errorMessage = e.getMessage();	

					context.dispatchEvent(errorMessage, "error");
				}
			}
	    };
	}

}
