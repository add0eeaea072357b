package com.bravirex;

/**
 * The final MAX entry counts the component types and is not a usable type.
 */
public enum AIDEComponentType {
    eAIDEColorComponent, 		// Contains color information
    eAIDEPalettedComponent,		// Contains palettized color information
    eAIDETransparencyComponent,	// Transparency
    eAIDEUnknownComponentType,	// Use to initialize enum
    eAIDE_MAX_COMPONENT_TYPE
}
