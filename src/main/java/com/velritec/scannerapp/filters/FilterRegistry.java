package com.velritec.scannerapp.filters;

import android.content.Context;
import android.graphics.Bitmap;

import com.velritec.scannerapp.model.FilterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The effects list in the order the items were added.
 */
public class FilterRegistry {
    private static final List<FilterItem> items = new ArrayList<>();

    public static void clear() {
        items.clear();
    }

    public static void add(FilterItem item) {
        items.add(item);
    }

    /** Replaces each item's bitmap by its thumbnail, drawn through its filter. */
    public static List<FilterItem> getFilterItems(Context context) {
        int size = context.getResources().getDimensionPixelSize(com.velritec.scannerapp.R.dimen.filter_thumbnail_size);
        List<FilterItem> thumbnails = new ArrayList<>();
        for (FilterItem item : items) {
            Bitmap thumbnail = Bitmap.createScaledBitmap(item.bitmap, size, size, false);
            item.bitmap = item.filter.processFilter(thumbnail.copy(Bitmap.Config.ARGB_8888, true));
            thumbnails.add(item);
        }
        return thumbnails;
    }
}
