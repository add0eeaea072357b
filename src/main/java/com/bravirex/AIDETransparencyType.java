package com.bravirex;

/**
 * The final MAX entry counts the transparency types.
 */
public enum AIDETransparencyType {
	eAIDENoAlpha,					// Image or palettised data does not have an alpha component
	eAIDEAlpha,						// Color data has an alpha component
	eAIDEPalettedAlpha,				// Color data defined by palette has an alpha component
	eAIDEPremultipliedAlpha,        // Alpha is premultiplied, so pixels with zero in alpha component are treated as fully transparent
	eAIDEFullyTransparent,  		// All pixels are fully transparent

	eAIDE_MAX_OPACITY_TYPE
}
