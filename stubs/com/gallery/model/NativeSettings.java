package com.gallery.model;

import android.content.Context;

/**
 * Small replacement for the photo-picker library's native-ad look, written from the app's calls.
 * The ad service stand-in gives no native ads, so these values style nothing.
 */
public class NativeSettings {
    private int bgdColor, titleColor, ctaTextColor, ctaBgdColor, ctaStrokeColor;
    private boolean ctaStroke, ctaRadius;

    public NativeSettings(Context context) {
    }

    public void setNativeBgdColor(int color) {
        bgdColor = color;
    }

    public void setNativeTitleColor(int color) {
        titleColor = color;
    }

    public void setNativeCtaTextColor(int color) {
        ctaTextColor = color;
    }

    public void setNativeCtaBgdColor(int color) {
        ctaBgdColor = color;
    }

    public void setNativeCtaStroke(boolean stroke) {
        ctaStroke = stroke;
    }

    public void setNativeCtaStrokeColor(int color) {
        ctaStrokeColor = color;
    }

    public void setNativeCtaRadius(boolean radius) {
        ctaRadius = radius;
    }
}
