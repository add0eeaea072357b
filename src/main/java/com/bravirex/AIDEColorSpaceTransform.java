package com.bravirex;

/**
 * The final MAX entry counts the transforms and is not a usable value.
 */
public enum AIDEColorSpaceTransform {
    eAIDEColorSpaceTransformDefault,  			// Image color space stays the same during decoding or encoding
    eAIDEColorSpaceAsRGB,  					// Transform color space to RGB
    eAIDEColorSpaceAsBGR,  					// Transform  color space to BGR order

    eAIDE_MAX_COLOR_SPACE_TRANSFORM
}
