/*
 * Mutable integer x and y coordinate pair.
 */
package com.bravirex;

public class AIDEPoint
{
	public int mX;
	public int mY;

	public AIDEPoint (int x, int y)
	{
		mX = x;
		mY = y;
	}
}
