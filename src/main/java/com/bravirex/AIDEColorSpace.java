/*
 * Image color spaces; the final constant's ordinal equals the count before it.
 */
package com.bravirex;

public enum AIDEColorSpace {
	eAIDERGB,						
	eAIDECMYK,						
	eAIDEBilevelZeroIsWhite,					
	eAIDEBilelvelZeroIsBlack,			
	eAIDEGray,							
	eAIDEPaletted,						
	eAIDELab,							
	eAIDEUnknownColorSpace,			

	eAIDE_MAX_COLOR_SPACE
}
