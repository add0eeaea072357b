package com.bravirex;

/**
 * Provides helper functionalities to set various properties to decode an image.
 *
 * <p>
 * When reading the source image, the user can specify properties under which the
 * decoded pixel-data should be transformed before it is returned, such as bit depth,
 * color space, transparency, packing, palette expansion and orientation.
 * Unset properties keep their defaults (null or -1).
 * </p>
 */
public class DecodeOptions
{
    AIDEBitDepthTransform bitDepth;
    AIDEColorSpaceTransform desiredColorSpace;
    AIDETransparencyTransform desiredTransparency;
    int defaultTransparencyValue;
    AIDEPackingType desiredPackingType;
    int expandPalette;
    /** Orientation of the resultant image after decoding.*/
    AIDEImageOrientation imageOrientation;
    /** Bytes added at the end of each row.*/
    int padding;
    /** Format type of  the key-value pair. */
    int formatType;
    /** Key identifier to modify the property (bit depth or size etc).*/
    int formatKey;
    /** Value of the key, the value is either used to modify the
     * existing property (bit depth or size etc) or set a new property.*/
    int formatKeyValue;

    /**
     * A new instance starts with every option unset, so only the options the caller sets override
     * the decoder defaults.
     */
    public DecodeOptions ()
    {
        InitDecodeOptions ();
    }

    protected void InitDecodeOptions ()
    {
        // null and -1 both mean "not set". expandPalette uses an int so it can hold three states:
        // -1 unset, 0 keep indices, 1 expand.
        bitDepth = null;
        expandPalette = -1;
        desiredColorSpace = null;
        desiredTransparency = null;
        defaultTransparencyValue= -1;
        desiredPackingType = null;
        imageOrientation = null;
        // The padding starts at 0, not -1, because no padding is a valid default for rows.
        padding = 0;
        formatType = -1;
        formatKey = -1;
        formatKeyValue = -1;
    }


    /**
     * The pixel data will be sent in the specified bitDepth instead of the default
     * bitDepth in which it was stored.
     * This is a value of AIDEBitDepthTransform.
     *
     * @param bitDepth the bitDepth to be used
     */
    public void SetBitDepth (AIDEBitDepthTransform bitDepth)
    {
        this.bitDepth = bitDepth;
    }

    /**
     * If color transformation is desired, sets the particular value before decoding.
     *
     * @param desiredColorSpace  is one the value from AIDEColorSpaceTransform
     */
    public void SetColorSpace (AIDEColorSpaceTransform desiredColorSpace)
    {
        this.desiredColorSpace = desiredColorSpace;
    }

    /**
     * If orientation transformation is desired, sets the particular value before decoding.
     * This is a value of AIDEImageOrientation.
     *
     * @param imageOrientation the desired new orientation
     */
    public void SetImageOrientation (AIDEImageOrientation imageOrientation)
    {
        this.imageOrientation = imageOrientation;
    }

    /**
     * Sets the orientation transform along with the padding to be added
     * at the end of each row.
     *
     * @param imageOrientation a value from the enum AIDEImageOrientation
     * @param padding bytes to add at the end of each row
     **/

    public void SetImageOrientation (AIDEImageOrientation imageOrientation, int padding)
    {
        this.imageOrientation = imageOrientation;
        // The padding is stored only through this overload. The one-argument overload leaves the
        // earlier padding as it was.
        this.padding = padding;
    }

    /**
     * Sets a format specific integer key-value pair.
     * @param formatType the format type the key-value pair applies to
     * @param formatKey key identifier of the property
     * @param formatKeyValue value of the key
     */

    public void SetIntValue (int formatType, int formatKey, int formatKeyValue)
    {
        // Only one key-value pair is kept, so a second call replaces the first.
        this.formatType = formatType;
        this.formatKey = formatKey;
        this.formatKeyValue = formatKeyValue;
    }

    /**
     * The packing type decides whether pixels come back interleaved or in separate pixel-part
     * buffers.
     */
    public void SetPackingType (AIDEPackingType packType)
    {
        desiredPackingType = packType;
    }

    /**
     * If palette expansion is desired, specify true before decoding. The pixel
     * data that is stored in a palette can be set to be either expanded or
     * remain as the palette indices.
     *
     * @param expandPalette whether to expand the palette or not.
     */
    public void SetPalette (boolean expandPalette)
    {
        // The boolean maps onto 1 or 0, so a value of -1 can only mean this method was never
        // called.
        if (expandPalette)
        {
            this.expandPalette = 1;
        }
        else
        {
            this.expandPalette = 0;
        }
    }

    /**
     * Sets the desired transparency transform and resets the default transparency value.
     *
     * @param desiredTransparency being a value of AIDETransparencyTransform.
     */
    public void SetTransparency (AIDETransparencyTransform desiredTransparency)
    {
        this.desiredTransparency = desiredTransparency;
        // The default value is reset so that a default from an earlier two-argument call does not
        // carry over to the new transform.
        defaultTransparencyValue = -1;
    }

    /**
     * Sets the desired transparency transform along with the default transparency value
     * to be used.
     *
     * @param desiredTransparency any of necessary transparency
     * @param defaultTransparencyValue the default transparency value to be used
     */

    public void SetTransparency (AIDETransparencyTransform desiredTransparency, int defaultTransparencyValue)
    {
        this.desiredTransparency = desiredTransparency;
        this.defaultTransparencyValue = defaultTransparencyValue;
    }

}
