// Stand-in for the photo-filters library: a filter is a chain of sub-filters whose pixel work
// is done here in Java (the library does it in a native library that the editor loads).
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Filters the bitmap in place when it is mutable, else a mutable copy of it. */
    public Bitmap processFilter(Bitmap input) {
        Bitmap output = input.isMutable() ? input : input.copy(Bitmap.Config.ARGB_8888, true);
        if (subFilters.isEmpty()) {
            return output;
        }
        int width = output.getWidth();
        int height = output.getHeight();
        int[] pixels = new int[width * height];
        output.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            for (SubFilter subFilter : subFilters) {
                pixels[i] = subFilter.process(pixels[i]);
            }
        }
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }
}
