package com.bravirex;

/**
 * The order must match the native error codes, because the numeric code is used as an index into
 * values().
 */
enum AIDENativeError {
	eAIDEErrorNone, 					// Success
	eAIDEErrorInvalidArgument, 			// Invalid parameter to a function
	eAIDEErrorNotSupported, 			// The requested functionality is not supported
	eAIDEErrorNeedInputImageSeekProc, 	// Invalid data
	eAIDEErrorUnknown, 					// An unknown error occurred
	eAIDEErrorMemAllocFailed, 			// Requested memory allocation failed
	eAIDEErrorInvalidStream, 			// Invalid image/stream/file data
	eAIDEErrorGIFSignatureNotFound, 	// GIF signature (GIF87a/GIF89a) was not found in the image
	eAIDEErrorBMPSignatureNotFound, 	// BMP signature (BM) was not found in the image
	eAIDEErrorUnknownPNGType, 			// PNG is of a type that is not recognized or supported
	eAIDEErrorUndefinedBitDepth, 		// The bit depth of a component is undefined
	eAIDEErrorUnknownCompression, 		// A compression method that is not recognized or supported is detected
	eAIDEErrorColorspaceNotSupported, 	// The color space of the image is not supported
	eAIDEErrorInsufficientData, 		// Should not be used
	eAIDEErrorNoMoreRawData, 			// Should not be used
	eAIDEErrorPaletteUnavailable, 		// Should not be used
	eAIDEErrorFormatNotSupported, 		// Should not be used
	eAIDEErrorMetadataNotFound, 		// Should not be used
	eAIDEErrorIcoSignatureNotFound, 	// Should not be used
	eAIDEErrorPSDSignatureNotFound, 	// Should not be used
	eAIDEErrorInvalidData, 				// Should not be used
	eAIDEErrorInvalidFormatVersion, 	// Should not be used
	eAIDEErrorAPINotSupported, 			// Should not be used
	eAIDEErrorDecodeOptionSetColorSpaceNotSupported, 	// Should not be used
	eAIDEWriteError, 					// Should not be used
	eAIDEPackingTypeNotSupportedError, 	// Should not be used
	eAIDEErrorInvalidPSDLayer 			// Should not be used
}
