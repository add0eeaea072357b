package com.bravirex;

/**
 * The final MAX entry counts the real transforms and is not itself a transform.
 */
public enum AIDEBitDepthTransform {
    eAIDEBitDepthTransformDefault,  		// Do not perform by the decoder or one of the encoders
    eAIDEBitDepthAs8,  						// Encode as 8 bits by decoder or encoders
    eAIDEBitDepthAsMultipleOf8,  			// Encode as a multiple of 8 bits by decoder or encoders

    eAIDE_MAX_BIT_DEPTH_TRANSFORM
}
