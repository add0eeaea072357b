/*
 * Carries one component's bit depth and type, as Aide.GetComponentInfo returns per index.
 */
package com.bravirex;

public class ComponentInfo
{
    public ComponentInfo (int bitDepth, AIDEComponentType cType)
    {
        mBitDepth = bitDepth;
        mComponentType = cType;
    }

    int mBitDepth;
    AIDEComponentType mComponentType;

}
