/*
 * Stand-in for CropIwa's save settings (com.steelkiwi.cropiwa.config.CropIwaSaveConfig; CropIwa is
 * not served): where the cropped picture is written, its format and quality, and the largest size
 * it may have (the crop is scaled down to fit, keeping its proportions).
 */
package com.steelkiwi.cropiwa.config;

import android.graphics.Bitmap;
import android.net.Uri;

public class CropIwaSaveConfig {

    private final Uri dstUri;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 90;
    private int width = -1;
    private int height = -1;

    private CropIwaSaveConfig(Uri dstUri) {
        this.dstUri = dstUri;
    }

    public Uri getDstUri() {
        return dstUri;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public int getQuality() {
        return quality;
    }

    /** Largest width of the result, or -1 for no limit. */
    public int getWidth() {
        return width;
    }

    /** Largest height of the result, or -1 for no limit. */
    public int getHeight() {
        return height;
    }

    public static class Builder {
        private final CropIwaSaveConfig config;

        public Builder(Uri dstUri) {
            config = new CropIwaSaveConfig(dstUri);
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            config.compressFormat = format;
            return this;
        }

        public Builder setQuality(int quality) {
            config.quality = quality;
            return this;
        }

        public Builder setSize(int width, int height) {
            config.width = width;
            config.height = height;
            return this;
        }

        public CropIwaSaveConfig build() {
            return config;
        }
    }
}
