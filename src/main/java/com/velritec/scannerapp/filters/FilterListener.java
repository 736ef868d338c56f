/*
 * Callback through which the effects list reports the filter of the tapped item.
 */
package com.velritec.scannerapp.filters;

import com.zomato.photofilters.imageprocessors.Filter;

public interface FilterListener {
    void onFilterSelected(Filter filter);
}
