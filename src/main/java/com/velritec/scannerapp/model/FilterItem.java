package com.velritec.scannerapp.model;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * One entry of the effects list. An item given no filter keeps an empty one, which leaves the
 * image as it is.
 */
public class FilterItem {
    public Bitmap bitmap;
    public String name;
    public Filter filter = new Filter();
}
