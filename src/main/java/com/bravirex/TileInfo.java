package com.bravirex;

public class TileInfo
{
    /**
     * The location is the tile's position in the whole image, and the size may be smaller at the
     * image edges.
     */
    public TileInfo (AIDEDimension tileSize, AIDEPoint tileLocation)
    {
        mSize = tileSize;
        mLocation = tileLocation;
    }
    /** Size of the current tile. */
    public AIDEDimension mSize;
    /** Coordinates of the logical image location when tiles are used.*/
    public AIDEPoint mLocation;
}
