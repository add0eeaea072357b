package com.bravirex;

/**
 * The final MAX entry counts the transforms and is not a usable value.
 */
public enum AIDETransparencyTransform {
	eAIDETransparencyDefault,   		// Image transparency state stays the same during decoding or encoding
	eAIDETransparencyNever,  			// Image transparency state is transformed to have no transparency
	eAIDETransparencyAlways,  			// Image transparency state is transformed to have transparency

	eAIDE_MAX_TRANSPARENCY_TRANSFORM
}
