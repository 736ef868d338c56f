/*
 * Feeds a RecyclerView from a list of effects: each row, inflated from item_filter, shows the
 * item's thumbnail and name, and a tap passes the item's filter to the listener. The list is kept
 * by reference, so changes to it appear only once the adapter is notified.
 */
package com.velritec.scannerapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velritec.scannerapp.R;
import com.velritec.scannerapp.filters.FilterListener;
import com.velritec.scannerapp.model.FilterItem;

import java.util.List;

/**
 * The effects list: a thumbnail and a name each; a tap hands the item's filter to the listener.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
    private final List<FilterItem> items;
    private final FilterListener listener;

    public FilterAdapter(List<FilterItem> items, FilterListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent only
        // supplies layout parameters.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FilterItem item = items.get(position);
        holder.thumbnail.setImageBitmap(item.bitmap);
        holder.name.setText(item.name);
        // The listener is set again on every bind, so a recycled row hands on the filter of the
        // item it now shows.
        holder.itemView.setOnClickListener(v -> listener.onFilterSelected(item.filter));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.filter_thumbnail);
            name = itemView.findViewById(R.id.filter_name);
        }
    }
}
