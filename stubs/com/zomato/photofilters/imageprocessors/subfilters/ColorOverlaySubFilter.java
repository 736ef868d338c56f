// Stand-in for the photo-filters library: adds depth times the given colour share to each channel.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter implements SubFilter {
    private final int depth;
    private final float red;
    private final float green;
    private final float blue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public int process(int color) {
        return SubFilter.rgb(Color.alpha(color), Color.red(color) + depth * red,
                Color.green(color) + depth * green, Color.blue(color) + depth * blue);
    }
}
