package com.bravirex;

import java.nio.ByteBuffer;

/**
 * Wraps one native encoder; the format code is 1 for JPEG and 2 for PNG.
 */
public class AIDEEncoder {

	private NativeObjectsHolder nativeObjects;

	public AIDEEncoder(PngEncodeOptions pngEncodeOptions){
		nativeObjects = new NativeObjectsHolder();
		CreatePNGEncodeOptions(pngEncodeOptions);
		// The constructors without a file name use EncoderCreate2; those with one use
		// EncoderCreate.
		Aide.EncoderCreate2(nativeObjects, nativeObjects.pngEncodeOptions, Aide.encodePng);
	}

	public AIDEEncoder(JpegEncodeOptions jpegEncodeOptions){
		nativeObjects = new NativeObjectsHolder();
		CreateJPEGEncodeOptions(jpegEncodeOptions);
		Aide.EncoderCreate2(nativeObjects, nativeObjects.jpegEncodeOptions, Aide.encodeJpeg);
	}

	public AIDEEncoder(String fileName, PngEncodeOptions pngEncodeOptions){
		nativeObjects = new NativeObjectsHolder();
		CreatePNGEncodeOptions(pngEncodeOptions);
		Aide.EncoderCreate(nativeObjects, fileName, nativeObjects.pngEncodeOptions, Aide.encodePng);
	}

	public AIDEEncoder(String fileName, JpegEncodeOptions jpegEncodeOptions){
		nativeObjects = new NativeObjectsHolder();
		CreateJPEGEncodeOptions(jpegEncodeOptions);
		Aide.EncoderCreate(nativeObjects, fileName, nativeObjects.jpegEncodeOptions, Aide.encodeJpeg);
	}

	/**
	 * Options must be created before the packing type and quality are set on them.
	 */
	private void CreateJPEGEncodeOptions(JpegEncodeOptions inJPEGConfig)
	{
		Aide.JpegEncodeOptionsCreate(nativeObjects);
		Aide.JpegEncodeOptionsSetPackingType(nativeObjects, inJPEGConfig.packingType);
		Aide.SetQualityLevel(nativeObjects, inJPEGConfig.jpegQuality);			
	}

	private void CreatePNGEncodeOptions(PngEncodeOptions inPngConfig){
		Aide.PngEncodeOptionsCreate(nativeObjects);
		Aide.SetPNGEncodeCompressionLevel(nativeObjects, inPngConfig.compressionLevel);			
	}

	// Query encoded image size
	// Native interface to find encoded image size. This will provide us the correct buffer size we will need to write the encoded data.
	public long EncodedImageSize(){
		return Aide.EncodedImageSize(nativeObjects);
	}

	// Copy entire encoded data into ByteBuffer provided by the client
	public void FillEncodedData(ByteBuffer encodedData){
		// After the data is copied the holder is cleared, so no later call on this encoder should
		// be made.
		Aide.FillEncodedData(nativeObjects, encodedData);
		nativeObjects.ClearNativeObjectsHolder();
	}

	public int GetFormatType(){
		return Aide.EncoderGetFormatType(nativeObjects);
	}

	// Set image color space
	public void SetColorSpace(AIDEColorSpace colorSpace){
		Aide.EncoderSetColorSpace(nativeObjects, colorSpace);
	}

	// Set the common bit depth for all color components
	public void SetCommonColorBitDepth(int bitDepth){
		Aide.SetCommonColorBitDepth(nativeObjects, bitDepth);
	}

	// Set image size
	public void SetImageSize(AIDEDimension imageSize){
		Aide.SetImageSize(nativeObjects, imageSize);
	}

	// Set fully transparent color index
	//GIF: index - The index of color in palette to be marked as fully transparent
	public void SetPaletteFullyTransparentIndex(int index){
		Aide.SetPaletteFullyTransparentIndex(nativeObjects, index);
	}

	// Set the paletted component info
	public void SetPaletteInfo(PaletteInfo paletteInfo){
		Aide.SetPaletteInfo(nativeObjects, paletteInfo);
	}

	public void SetPaletteTransparencyType(AIDETransparencyType transparencyType){
		Aide.SetPaletteTransparencyType(nativeObjects, transparencyType);
	}

	// Set the value of pixel part
	public void SetPixelPartInfo(int index, PixelPartInfo pixelPartInfo){
		Aide.SetPixelPartInfo(nativeObjects, index, pixelPartInfo);
	}

	public void SetTransparencyType(AIDETransparencyType transparencyType){
		Aide.SetTransparencyType(nativeObjects, transparencyType);
	}
	
	// Buffer into which encoder can copy the interleaved pixel data
	public void WriteInterleavedBuffer(long buffer){
		Aide.WriteInterleavedBuffer(nativeObjects, buffer);
	}

	// Buffers into which encoder can copy the planar pixel data
	public void WritePixelPartBuffers(ByteBuffer[] pixelBuffers) throws Throwable{
		// All buffers must be direct, as in the decoder; a heap buffer throws a plain Throwable.
		for(ByteBuffer buf : pixelBuffers){
			if(buf.isDirect() == false){
				throw new Throwable("Buffer not Direct");
			}
		}
		Aide.WritePixelPartBuffers(nativeObjects, pixelBuffers, pixelBuffers.length);
	}
	
	public void flush() {
		Aide.FlushEncoder(nativeObjects);
	}
}
