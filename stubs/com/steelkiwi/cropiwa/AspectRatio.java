/*
 * Stand-in for CropIwa's aspect ratio (com.steelkiwi.cropiwa.AspectRatio; CropIwa is not served):
 * the width-to-height proportion the crop frame keeps.
 */
package com.steelkiwi.cropiwa;

public class AspectRatio {

    private final int width;
    private final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Width divided by height; 1 when either side is not positive. */
    public float getRatio() {
        if (width <= 0 || height <= 0) {
            return 1f;
        }
        return (float) width / height;
    }
}
