// Stand-in for the photo-filters library: moves each pixel towards (below 1) or away from
// (above 1) its grey level; 0 gives grey.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {
    private final float saturation;

    public SaturationSubfilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public int process(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        float grey = 0.299f * red + 0.587f * green + 0.114f * blue;
        return SubFilter.rgb(Color.alpha(color), grey + (red - grey) * saturation,
                grey + (green - grey) * saturation, grey + (blue - grey) * saturation);
    }
}
