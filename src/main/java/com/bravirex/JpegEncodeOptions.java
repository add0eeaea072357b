package com.bravirex;

/**
 * Options used when encoding an image as JPEG.
 */
public class JpegEncodeOptions
{
    /**
     * These defaults apply when no setter is called: interleaved packing and the default quality.
     */
    AIDEPackingType packingType = AIDEPackingType.eAIDEInterleavedPacking;
    AIDEJpegQuality jpegQuality = AIDEJpegQuality.eAIDEDefaultQuality;

    /**
     * The packing type must match the buffer layout the encoder is given, interleaved or per pixel
     * part.
     */
    public void
    SetPackingType (AIDEPackingType packingType)
    {
        this.packingType = packingType;
    }

    /**
     * Define JPEG Quality used when encoding.
     *
     * @param jpegQuality the quality level
     */
    public void
    SetQualityLevel (AIDEJpegQuality jpegQuality)
    {
        this.jpegQuality = jpegQuality;
    }
}
