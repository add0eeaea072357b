package com.bravirex;

/**
 * Levels run from 0 to 9; the aliases after them share these levels.
 */
public enum AIDEPngCompression {
    eAIDEPngCompressionLevel0(0),	// Compression level 0 giving no compression
    eAIDEPngCompressionLevel1(1),	// Compression level 1
    eAIDEPngCompressionLevel2(2),	// Compression level 2
    eAIDEPngCompressionLevel3(3),	// Compression level 3
    eAIDEPngCompressionLevel4(4),	// Compression level 4
    eAIDEPngCompressionLevel5(5),	// Compression level 5
    eAIDEPngCompressionLevel6(6),	// Compression level 6
    eAIDEPngCompressionLevel7(7),	// Compression level 7
    eAIDEPngCompressionLevel8(8),	// Compression level 8
    eAIDEPngCompressionLevel9(9),	// Compression level 9 (Best compression//worst speed)

    /**
     * An alias takes its target's ordinal, which equals its level because levels 0 to 9 are
     * declared in order, for example Level6 is at position 6.
     */
    eAIDEPngNoCompression(eAIDEPngCompressionLevel0),				// Alias for no compression compression level
    eAIDEPngBestSpeed(eAIDEPngCompressionLevel1),            // Alias for best speed compression level
    eAIDEPngBestCompression(eAIDEPngCompressionLevel9),      // Alias for best compression compression level
    eAIDEPngDefaultCompression(eAIDEPngCompressionLevel6),   // Alias for default compression level

    /**
     * This entry holds Integer.MAX_VALUE and is a sentinel, not a compression level.
     */
    eAIDEPngCompressionLevelMaxValue(Integer.MAX_VALUE);
	
	private int compressionLevel;
	
	
	AIDEPngCompression(int compression){
		this.compressionLevel = compression;
	}
	
	AIDEPngCompression(AIDEPngCompression compression){
		this.compressionLevel = compression.ordinal();
	}
	
	public int GetCompressionLevel(){
		return compressionLevel;
	}
}
