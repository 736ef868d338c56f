/*
 * Builds the editor's effects, a new Filter on each call, so a caller may change the one it gets
 * without touching the others. The sub-filters of a filter run in the order they are added.
 */
package com.velritec.scannerapp.filters;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

/**
 * The editor's effects, each a chain of photo-filter steps.
 */
public class FilterFactory {

    public static Filter getLightenFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new BrightnessSubFilter(40));
        return filter;
    }

    /** Stronger contrast and livelier colours, as for a photographed page. */
    public static Filter getMagicColorFilter() {
        Filter filter = new Filter();
        // Contrast comes first, so saturation then works on the stretched colours.
        filter.addSubFilter(new ContrastSubFilter(1.4f));
        filter.addSubFilter(new SaturationSubfilter(1.5f));
        return filter;
    }

    public static Filter getBlueModeFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new ColorOverlaySubFilter(60, -0.3f, 0f, 1f));
        return filter;
    }

    public static Filter getBlueLightFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new BrightnessSubFilter(30));
        // Brightens, then lays a blue overlay at depth 30, half the 60 of the blue mode.
        filter.addSubFilter(new ColorOverlaySubFilter(30, 0f, 0f, 1f));
        return filter;
    }

    public static Filter getBlackAndWhiteFilter() {
        Filter filter = new Filter();
        // Saturation 0 removes the colour first, so the contrast step then spreads grey levels
        // only.
        filter.addSubFilter(new SaturationSubfilter(0f));
        filter.addSubFilter(new ContrastSubFilter(1.5f));
        return filter;
    }
}
