// Stand-in for the photo-filters library: stretches each channel away from mid-grey.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public int process(int color) {
        return SubFilter.rgb(Color.alpha(color), stretch(Color.red(color)),
                stretch(Color.green(color)), stretch(Color.blue(color)));
    }

    private float stretch(int channel) {
        return (channel - 128) * contrast + 128;
    }
}
