/*
 * Java wrapper over a native image decoder reached through static Aide calls. Each constructor
 * allocates a NativeObjectsHolder, builds native decode options from the given DecodeOptions, then
 * creates the native decoder from them. Every later method forwards to Aide with that same holder,
 * so all calls share one native state. Callers advance with DecodeNextImage or DecodeNextTile,
 * query layout through the getters, and copy pixels out with the fill methods.
 */
package com.bravirex;

import java.nio.ByteBuffer;

public class AIDEDecoder {

	/**
	 * Holds the native options and decoder state, passed unchanged to every Aide call made by this
	 * instance.
	 */
	private NativeObjectsHolder nativeObjects;

	/**
	 * Passes -1 as the format, where the other constructor forwards the caller's format; options
	 * are built first because DecoderCreate reads nativeObjects.decodeOptions.
	 */
	public AIDEDecoder(String fileName, DecodeOptions decodeOptions) {
		nativeObjects = new NativeObjectsHolder();
		CreateNativeDecodeOptions(decodeOptions);
		Aide.DecoderCreate(nativeObjects, fileName, nativeObjects.decodeOptions, -1);
	}

	public AIDEDecoder(String fileName, DecodeOptions decodeOptions, int format){
		nativeObjects = new NativeObjectsHolder();
		CreateNativeDecodeOptions(decodeOptions);
		Aide.DecoderCreate(nativeObjects, fileName, nativeObjects.decodeOptions, format);
	}

	/**
	 * Creates the native options, then sends only the settings the caller filled in: null enum
	 * fields and -1 integer fields produce no call, leaving whatever DecodeOptionsCreate set.
	 */
	private void CreateNativeDecodeOptions(DecodeOptions decodeOptions)
	{
		Aide.DecodeOptionsCreate(nativeObjects);
				
		if(decodeOptions.bitDepth != null){
			Aide.SetBitDepth(nativeObjects, decodeOptions.bitDepth);
		}

		// expandPalette is a tri-state int: -1 skips the call, 1 sends true and any other value
		// sends false, so 0 gives false.
		if(decodeOptions.expandPalette != -1){
			boolean expandPalette = decodeOptions.expandPalette == 1;
			Aide.SetPalette(nativeObjects, expandPalette);
		}

		if(decodeOptions.desiredColorSpace != null){
			Aide.DecodeOptionsSetColorSpace(nativeObjects, decodeOptions.desiredColorSpace);			
		}
		
		if(decodeOptions.desiredTransparency != null){
			Aide.SetTransparency(nativeObjects, decodeOptions.desiredTransparency, decodeOptions.defaultTransparencyValue);
		}
		
		if(decodeOptions.desiredPackingType != null){
			Aide.DecodeOptionsSetPackingType(nativeObjects, decodeOptions.desiredPackingType);
		}

		if(decodeOptions.imageOrientation != null){
			Aide.SetImageOrientation(nativeObjects, decodeOptions.imageOrientation, decodeOptions.padding);
		}
		
		// The three format values travel in one call when any of them differs from -1; those still
		// at -1 are sent as -1, e.g. type 2, key -1, value -1 still calls SetIntValue.
		if(decodeOptions.formatType != -1 || decodeOptions.formatKey != -1 || decodeOptions.formatKeyValue != -1){
			Aide.SetIntValue(nativeObjects, decodeOptions.formatType, decodeOptions.formatKey, decodeOptions.formatKeyValue);
		} 
	}

	// Decoding functions

	// Full/Progressive decoding
	public boolean DecodeNextImage(){
		return Aide.DecodeNextImage(nativeObjects);
	}

	// Tile mode decoding
	public boolean DecodeNextTile(){
		return Aide.DecodeNextTile(nativeObjects);
	}

	// If memory mapped file byte buffer provided by the client into which this API should coply the decoded data
	public void FillInterleavedPixelPartBuffers(long buffer) throws Throwable{
		// The buffer is a raw address as a long and gets no check on the Java side.
		Aide.FillInterleavedPixelPartBuffers(nativeObjects, buffer);
	}

	//If memory mapped file byte buffers provided by the client into which this API should copy tile wise decoded data
	public void FillPixelPartBuffers(ByteBuffer[] pixelBuffers) throws Throwable{
		// Every buffer must be direct; the check runs before the native call, so one heap buffer
		// throws and nothing is filled, while an empty array passes.
		for(ByteBuffer buf : pixelBuffers){
			if(buf.isDirect() == false){
				throw new Throwable("Buffer not Direct");
			}
		}
		Aide.FillPixelPartBuffers(nativeObjects, pixelBuffers, pixelBuffers.length);
	}

	public int GetColorInfo(int colorIndex){
		return Aide.GetColorInfo(nativeObjects, colorIndex);
	}

	public AIDEColorSpace GetColorSpace(){
		return Aide.GetColorSpace(nativeObjects);
	}

	public int GetCommonColorBitDepth(){
		return Aide.GetCommonColorBitDepth(nativeObjects);
	}

	public int GetComponentCount(){
		return Aide.GetComponentCount(nativeObjects);
	}

	public int GetComponentIndexForColor(int colorIndex){
		return Aide.GetComponentIndexForColor(nativeObjects, colorIndex);
	}

	public ComponentInfo GetComponentInfo(int componentIndex){
		return Aide.GetComponentInfo(nativeObjects, componentIndex);
	}

	public int GetFormatType(){
		return Aide.DecoderGetFormatType(nativeObjects);
	}

	public int GetGlobalTransparencyIndex(){
		return Aide.GetGlobalTransparencyIndex(nativeObjects);
	}

	public AIDEDimension GetImageSize(){
		return Aide.GetImageSize(nativeObjects);
	}

	public AIDEPackingType GetPackingType(){
		return Aide.GetPackingType(nativeObjects);
	}

	public int GetPaletteColorInfo(int colorIndex){
		return Aide.GetPaletteColorInfo(nativeObjects, colorIndex);
	}

	public int GetPaletteFullyTransparentValue(){
		return Aide.GetPaletteFullyTransparentValue(nativeObjects); 
	}


	public PaletteInfo GetPaletteInfo(){
		return Aide.GetPaletteInfo(nativeObjects);		
	}

	public AIDETransparencyType GetPaletteTransparencyType(){
		return Aide.GetPaletteTransparencyType(nativeObjects);
	}

	public int GetPixelPartCount(){
		return Aide.GetPixelPartCount(nativeObjects);
	}

	public PixelPartInfo GetPixelPartInfo(int pixelPartIndex){
		return Aide.GetPixelPartInfo(nativeObjects, pixelPartIndex);
	}


	public TileInfo GetTileInfo(){	
		return Aide.GetTileInfo(nativeObjects);
	}

	public AIDETransparencyType GetTransparencyType(){
		return Aide.GetTransparencyType(nativeObjects);
	}


	public boolean HasPalettedComponent(){
		return Aide.HasPalettedComponent(nativeObjects);		
	}

	// Maximum Tile buffer size supported
	public void SetMaxTileBufferSize(int tileBufferSize){
		Aide.SetMaxTileBufferSize(nativeObjects, tileBufferSize);
	}

	// Overrides the deocoder's bufferSize through which client asks decode library to move the decoded data starting at bufferStartOffset
	public int SetPixelPartRowByteOffset(int bufferStartOffset){
		return Aide.SetPixelPartRowByteOffset(nativeObjects, bufferStartOffset);
	}
}
