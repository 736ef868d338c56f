// Stand-in for the photo-filters library: one step of a Filter, applied to each ARGB pixel.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Color;

public interface SubFilter {
    int process(int color);

    static int rgb(int alpha, float red, float green, float blue) {
        return Color.argb(alpha, clamp(red), clamp(green), clamp(blue));
    }

    static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
