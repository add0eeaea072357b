/*
 * JPEG quality levels 0 to 12, with aliases for the minimum, default and maximum levels.
 */
package com.bravirex;

public enum AIDEJpegQuality {
	eAIDEQuality0(0),					
	eAIDEQuality1(1),					
	eAIDEQuality2(2),					
	eAIDEQuality3(3),					
	eAIDEQuality4(4),					
	eAIDEQuality5(5),					
	eAIDEQuality6(6),					
	eAIDEQuality7(7),					
	eAIDEQuality8(8),					
	eAIDEQuality9(9),					
	eAIDEQuality10(10),				
	eAIDEQuality11(11),				
	eAIDEQuality12(12),				

	eAIDEMinQuality(eAIDEQuality0),				
	eAIDEDefaultQuality(eAIDEQuality8),			
	eAIDEMaxQuality(eAIDEQuality12),				

	eAIDEQualityMaxValue(Integer.MAX_VALUE);
	private int quality;
	
	AIDEJpegQuality(int quality){
		this.quality = quality;
	}
	
	/**
	 * Aliases copy the referenced constant's ordinal, which equals its quality because levels 0 to
	 * 12 come first in order; eAIDEDefaultQuality thus gets 8.
	 */
	AIDEJpegQuality(AIDEJpegQuality jpegQuality){
		this.quality = jpegQuality.ordinal();
	}
	
	public int GetQuality(){
		return quality;
	}
}
