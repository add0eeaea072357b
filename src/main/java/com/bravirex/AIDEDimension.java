/*
 * Mutable width and height pair used for image size calls.
 */
package com.bravirex;

public class AIDEDimension{

    public int mWidth;							//AIDE width
    public int mHeight;	    					//AIDE height

	public AIDEDimension(int width, int height){
		mWidth = width;
		mHeight = height;
	}
};
