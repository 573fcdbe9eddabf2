/*
 * Adds two flags to cropiwa's AspectRatio and exposes its width, height and ratio under other
 * names. The three-argument constructor sets fitsWidthInPortrait to false.
 */
package crop;

import com.steelkiwi.cropiwa.AspectRatio;

/**
 * One crop proportion offered on the crop screen. A free ratio lets the crop frame take any shape;
 * its width and height only give the frame's starting shape. fitsWidthInPortrait tells the ratio
 * preview to fit the box to the width of a portrait preview instead of its height.
 */
public class CropRatio extends AspectRatio {

    private final boolean free;
    private final boolean fitsWidthInPortrait;

    public CropRatio(int width, int height, boolean free) {
        this(width, height, free, false);
    }

    public CropRatio(int width, int height, boolean free, boolean fitsWidthInPortrait) {
        super(width, height);
        this.free = free;
        this.fitsWidthInPortrait = fitsWidthInPortrait;
    }

    /**
     * For new CropRatio(4, 3, true), getAspectX returns 4 and getAspectY returns 3, the values
     * handed to the AspectRatio constructor.
     */
    public int getAspectX() {
        return getWidth();
    }

    public int getAspectY() {
        return getHeight();
    }

    public float getAspectRatio() {
        return getRatio();
    }

    public boolean isFree() {
        return free;
    }

    public boolean fitsWidthInPortrait() {
        return fitsWidthInPortrait;
    }
}
