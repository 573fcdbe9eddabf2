/*
 * Stand-in for CropIwa's overlay settings (com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
 * CropIwa is not served): the aspect ratio of the crop frame and whether its sides can be dragged
 * freely (dynamic crop). apply() hands the settings to the view, which refits its frame.
 */
package com.steelkiwi.cropiwa.config;

import com.steelkiwi.cropiwa.AspectRatio;

public class CropIwaOverlayConfig {

    /** Told when apply() is called. */
    public interface ConfigChangeListener {
        void onConfigChanged();
    }

    private AspectRatio aspectRatio = new AspectRatio(1, 1);
    private boolean dynamicCrop = true;
    private final ConfigChangeListener listener;

    public CropIwaOverlayConfig(ConfigChangeListener listener) {
        this.listener = listener;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public CropIwaOverlayConfig setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    public boolean isDynamicCrop() {
        return dynamicCrop;
    }

    public CropIwaOverlayConfig setDynamicCrop(boolean dynamicCrop) {
        this.dynamicCrop = dynamicCrop;
        return this;
    }

    public void apply() {
        if (listener != null) {
            listener.onConfigChanged();
        }
    }
}
