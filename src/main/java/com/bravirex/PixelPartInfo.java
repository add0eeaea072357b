package com.bravirex;

public class PixelPartInfo
{
    /**
     * componentIndices should have componentCount entries, giving the components this part
     * carries.
     */
    public PixelPartInfo (int componentCount,
                          int[]componentIndices,
                          int rowBytesOffset,
                          int columnBitOffset,
                          int bufferSize)
    {
        // The arrays are kept by reference, so a later change made by the caller shows up here.
        mComponentCount = componentCount;
        mComponentIndices = componentIndices;
        mRowBytesOffset = rowBytesOffset;
        // The column offset is counted in bits, not bytes, so parts with sub-byte components can
        // start in the middle of a byte.
        mColumnBitOffset = columnBitOffset;
        mBufferSize = bufferSize;
    }

    // Number of color components in this pixel part.
    public int mComponentCount;
    // Array of color component indices of this pixel part.
    public int[] mComponentIndices;
    // Offset in bytes to the next row.
    public int mRowBytesOffset;
    // Column offset in bits.
    public int mColumnBitOffset;
    /** Buffer size allocated to keep the pixel data. */
    public int mBufferSize;
}
