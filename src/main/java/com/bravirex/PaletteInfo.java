/*
 * Carries the palette data exchanged through Aide.SetPaletteInfo and GetPaletteInfo; the
 * constructor keeps the bit-depth and lookup arrays it is given rather than copying them.
 */
package com.bravirex;

public class PaletteInfo {
    public PaletteInfo(int entryCount, int paletteComponentCount,
                       AIDEColorSpace paletteColorSpace, int[] componentBitDepths,
                       int commonBitDepth, int[] lutValues)
    {
        mEntryCount = entryCount;
        mPaletteComponentCount = paletteComponentCount;
        mPaletteColorSpace = paletteColorSpace;
        mComponentBitDepths = componentBitDepths;
        mCommonBitDepth = commonBitDepth;
        mLUTs = lutValues;
    }

    int mEntryCount;
    int mPaletteComponentCount;
    AIDEColorSpace mPaletteColorSpace;
    int[] mComponentBitDepths;
    int mCommonBitDepth;
    int[] mLUTs;
}
