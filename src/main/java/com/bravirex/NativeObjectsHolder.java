/*
 * Holds the native handles of one codec session as public long fields, handed with the holder to
 * the Aide natives; zero marks an unset handle, and construction starts every field at zero.
 */
package com.bravirex;

class NativeObjectsHolder
{
    NativeObjectsHolder()
    {
        ResetNativeObjectsHolder();
    }

    public void ClearNativeObjectsHolder ()
    {
        Aide.CleanNativeObjects(this);
        // Zeroing after the native cleanup means a later clear passes only zero handles.
        ResetNativeObjectsHolder();
    }
    void ResetNativeObjectsHolder ()
    {
        decoder = 0;
        encoder = 0;
        inputStream = 0;
        fileOutputStream = 0;
        strOutputStream = 0;
        lib = 0;
        decodeOptions = 0;
        jpegEncodeOptions = 0;
        pngEncodeOptions = 0;
        gifEncodeOptions = 0;
        bmpEncodeOptions  = 0;
        callBacks = 0;
        paletteComponentBitDepth = 0;
        paletteLUTs = 0;
	pixelPartComponentIndices = 0;
    }

    /**
     * Clearing runs again at collection, even when ClearNativeObjectsHolder was already called.
     */
    protected void finalize () throws Throwable
    {
        ClearNativeObjectsHolder();
        super.finalize();
    }

    public long decoder;
    public long encoder;

    public long inputStream;
    public long fileOutputStream;
    public long strOutputStream;

    public long lib;
    public long decodeOptions;
    public long jpegEncodeOptions;
    public long pngEncodeOptions;
    public long gifEncodeOptions;
    public long bmpEncodeOptions;
    public long callBacks;
    public long paletteComponentBitDepth;
    public long paletteLUTs;
    public long pixelPartComponentIndices;

}
