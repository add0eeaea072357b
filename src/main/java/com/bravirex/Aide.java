/*
 * Declares the Java side of a native image codec. The static initializer loads the library, and
 * each method is a static native. All of them except SetPaletteTransform take a
 * NativeObjectsHolder whose long fields carry the native handles for one session. Decoder natives
 * cover creation, decode options, stepping through images and tiles, and filling pixel buffers.
 * Encoder natives cover creation, options, writing pixels, flushing and retrieving encoded bytes.
 * Image-info natives read and set size, components, pixel parts, tiles and palette data, and the
 * integer constants are the format codes passed as encodeFormat.
 */
package com.bravirex;

import java.nio.ByteBuffer;

/**
 *
 * Provides service to decoder/encode images. It has functionality to read an encoded
 * image from a file or memory buffer, can return decoded data either interleaved or in
 * separate buffers, can return extracted attributes like pixel-size,
 * color-space, transparency type etc along with the pixel-data. The encoding functionality
 * can encode back the decoded/modified image to an encoded format with the
 * relevant image attributes. Target encoding formats:
 * Jpeg, Png, Gif and Bmp.
 *
 */
public class Aide
{
    /**
     * If the library cannot be found, loadLibrary throws UnsatisfiedLinkError here and the class
     * fails to initialize, so no native below can be reached.
     */
    static
    {
        // Load the native library backing these methods.
        System.loadLibrary("aide");
    }

    // Valid Image Encode Formats.
    final static int encodeJpeg = 1;
    final static int encodePng = 2;
    final static int encodeGif = 3;
    final static int encodeBmp = 4;

    // Decoder methods natives
    protected static native boolean DecoderCreate(NativeObjectsHolder noh, String filename, long rawImage, int encodeFormat);
    protected static native boolean DecodeOptionsCreate(NativeObjectsHolder noh);
    protected static native void DecodeOptionsSetPackingType(NativeObjectsHolder noh, AIDEPackingType packing_type);
    protected static native void DecodeOptionsSetColorSpace(NativeObjectsHolder noh, AIDEColorSpaceTransform desiredColorSpace);
    /**
     * Takes no holder, so nothing ties it to one session; its int follows
     * DecodeOptions.expandPalette, where -1 means unset, 0 keep indices and 1 expand.
     */
    protected static native void SetPaletteTransform(int expandPalette);
    /**
     * DecodeOptions passes -1 as defaultValue when no default transparency value was given.
     */
    protected static native void SetTransparency(NativeObjectsHolder noh, AIDETransparencyTransform newTransparency, int defaultValue);
    protected static native void SetBitDepth(NativeObjectsHolder noh, AIDEBitDepthTransform bitDepth);
    /**
     * padding counts bytes added at the end of each row; DecodeOptions leaves it 0 unless set.
     */
    protected static native void SetImageOrientation(NativeObjectsHolder noh, AIDEImageOrientation imageOrientation, int padding);
    protected static native void SetMaxTileBufferSize(NativeObjectsHolder noh, int maxBufferSize);
    /**
     * DecodeOptions keeps all three at -1 until its SetIntValue is called.
     */
    protected static native void SetIntValue(NativeObjectsHolder noh, int formatType, int formatKey, int formatKeyValue);
    protected static native boolean DecodeNextImage(NativeObjectsHolder noh);
    protected static native AIDETransparencyType GetTransparencyType(NativeObjectsHolder noh);
    protected static native AIDEPackingType GetPackingType(NativeObjectsHolder noh);
    protected static native boolean DecodeNextTile(NativeObjectsHolder noh);
    /**
     * pTileData is a raw native address, unlike FillPixelPartBuffers, which fills Java
     * ByteBuffers.
     */
    protected static native void FillInterleavedPixelPartBuffers(NativeObjectsHolder noh, long pTileData);
    protected static native int SetPixelPartRowByteOffset(NativeObjectsHolder noh, int rowByteOffset);
    /**
     * byteBufferCount travels beside the array rather than being read from its length.
     */
    protected static native void FillPixelPartBuffers(NativeObjectsHolder noh, ByteBuffer[] pixelBuffers, int byteBufferCount);

    // Encoder methods natives
    protected static native boolean EncoderCreate(NativeObjectsHolder noh, String filename, long rawImage, int encodeFormat);
    /**
     * Same as EncoderCreate but with no filename argument.
     */
    protected static native boolean EncoderCreate2(NativeObjectsHolder noh, long rawImage, int encodeFormat);
    protected static native boolean JpegEncodeOptionsCreate(NativeObjectsHolder noh);
    /**
     * JpegEncodeOptions defaults to eAIDEInterleavedPacking and eAIDEDefaultQuality, the values it
     * carries for these two natives unless changed.
     */
    protected static native void JpegEncodeOptionsSetPackingType(NativeObjectsHolder noh, AIDEPackingType packingType);
    protected static native boolean PngEncodeOptionsCreate(NativeObjectsHolder noh);
    protected static native void SetQualityLevel(NativeObjectsHolder noh, AIDEJpegQuality jpegQuality);
    protected static native void EncoderSetColorSpace(NativeObjectsHolder noh, AIDEColorSpace desiredColorSpace);
    /**
     * PngEncodeOptions starts at eAIDEPngDefaultCompression, the level it carries unless
     * SetCompression changed it.
     */
    protected static native void SetPNGEncodeCompressionLevel(NativeObjectsHolder noh, AIDEPngCompression level);
    protected static native boolean WriteInterleavedBuffer(NativeObjectsHolder noh, long pInterleavedBuffer);
    protected static native void WritePixelPartBuffers(NativeObjectsHolder noh, ByteBuffer[] pixelBuffers, int byteBufferCount);
    protected static native void FlushEncoder(NativeObjectsHolder noh);
    /**
     * Writes into a caller-supplied ByteBuffer; EncodedImageSize reports a long, while a
     * ByteBuffer's capacity is an int.
     */
    protected static native void FillEncodedData(NativeObjectsHolder noh, ByteBuffer pBuffer);

    // Image Info methods natives
    protected static native AIDEDimension GetImageSize(NativeObjectsHolder noh);
    protected static native void SetImageSize(NativeObjectsHolder noh, AIDEDimension value);
    protected static native int GetComponentCount(NativeObjectsHolder noh);
    protected static native AIDEColorSpace GetColorSpace(NativeObjectsHolder noh);
    protected static native TileInfo GetTileInfo(NativeObjectsHolder noh);
    /**
     * Pixel parts are addressed by index; GetPixelPartCount gives how many there are.
     */
    protected static native void SetPixelPartInfo(NativeObjectsHolder noh, int index, PixelPartInfo partInfo);
    protected static native PixelPartInfo GetPixelPartInfo(NativeObjectsHolder noh, int index);
    protected static native int GetPixelPartCount(NativeObjectsHolder noh);
    protected static native ComponentInfo GetComponentInfo(NativeObjectsHolder noh, int index);
    /**
     * Maps an int color code to a component index, while GetColorInfo takes an index and returns
     * an int.
     */
    protected static native int GetComponentIndexForColor(NativeObjectsHolder noh, int colorInfo);
    protected static native int GetColorInfo(NativeObjectsHolder noh, int index);
    protected static native long EncodedImageSize(NativeObjectsHolder noh);
    protected static native int GetCommonColorBitDepth(NativeObjectsHolder noh);
    protected static native void SetCommonColorBitDepth(NativeObjectsHolder noh, int commonLikeBitDepth);
    protected static native void SetTransparencyType(NativeObjectsHolder noh, AIDETransparencyType transparencyType);
    protected static native void SetPaletteInfo(NativeObjectsHolder noh, PaletteInfo pPaletteInfo);
    protected static native PaletteInfo GetPaletteInfo(NativeObjectsHolder noh);
    protected static native void SetPaletteTransparencyType(NativeObjectsHolder noh, AIDETransparencyType transparencyType);
    protected static native AIDETransparencyType GetPaletteTransparencyType(NativeObjectsHolder noh);
    protected static native void SetPaletteFullyTransparentIndex(NativeObjectsHolder noh, int index);
    protected static native int GetPaletteFullyTransparentValue(NativeObjectsHolder noh);
    protected static native int GetPaletteColorInfo(NativeObjectsHolder noh, int index);
    protected static native int GetGlobalTransparencyIndex(NativeObjectsHolder noh);
    protected static native boolean HasPalettedComponent(NativeObjectsHolder noh);
    /**
     * Takes a boolean, whereas SetPaletteTransform takes its expandPalette as an int.
     */
    protected static native void SetPalette(NativeObjectsHolder noh, boolean expandPalette);
    /**
     * NativeObjectsHolder.ClearNativeObjectsHolder calls this and then zeroes every handle field,
     * including when run from finalize.
     */
    protected static native void CleanNativeObjects(NativeObjectsHolder noh);
    protected static native int DecoderGetFormatType(NativeObjectsHolder noh);
    protected static native int EncoderGetFormatType(NativeObjectsHolder noh);

}
