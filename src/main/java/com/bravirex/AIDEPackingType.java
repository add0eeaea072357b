package com.bravirex;

public enum AIDEPackingType {
	eAIDEInterleavedPacking, 			// Data is interleaved
	eAIDEPlanarPacking, 				// Data is planar
	eAIDEUnknownPacking, 				// Can be used to initialize a packing type
	eAIDEMixedPacking, 					// Some color components are planar and some are interleaved

	eAIDE_MAX_PACKING_TYPE
}
