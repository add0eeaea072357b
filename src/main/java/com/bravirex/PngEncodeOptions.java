package com.bravirex;

/**
 * Options used when encoding an image as PNG.
 */
public class PngEncodeOptions
{
    /**
     * The default compression applies when SetCompression is never called.
     */
    AIDEPngCompression compressionLevel = AIDEPngCompression.eAIDEPngDefaultCompression;

    /**
     * Specify the compression level to use during encoding.
     *
     * @param compressionLevel the compression level.
     */
    public void SetCompression (AIDEPngCompression compressionLevel)
    {
        this.compressionLevel = compressionLevel;
    }
}
