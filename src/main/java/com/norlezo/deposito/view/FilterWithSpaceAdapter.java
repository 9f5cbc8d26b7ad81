/*
 * Keeps two copies of the starting list. mAllItems never changes and is what every filter pass
 * searches. The adapter's own list is cleared and refilled with the matches in publishResults.
 * Matching uses each item's toString() lower-cased in the default locale, and a blank query
 * restores every item.
 */
package com.norlezo.deposito.view;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Autocomplete adapter whose filter matches an item when every space-separated word typed appears
 * somewhere in it, ignoring case. "perez juan" thus finds "JUAN PEREZ - JP".
 */
public class FilterWithSpaceAdapter<T> extends ArrayAdapter<T> {

    private final List<T> mAllItems;
    private Filter mFilter;

    public FilterWithSpaceAdapter(Context context, int resource, List<T> objects) {
        // Both lists are copies. Clearing the adapter on a filter pass therefore touches neither
        // mAllItems nor the caller's list.
        super(context, resource, new ArrayList<>(objects));
        this.mAllItems = new ArrayList<>(objects);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new SpaceFilter();
        }
        return mFilter;
    }

    private class SpaceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<T> matches = new ArrayList<>();

            if (constraint == null || constraint.toString().trim().isEmpty()) {
                matches.addAll(mAllItems);
            } else {
                // Trimming before the split avoids an empty first word: "  Juan  Perez " becomes
                // [juan, perez].
                String[] words = constraint.toString().toLowerCase(Locale.getDefault()).trim().split("\\s+");
                for (T item : mAllItems) {
                    // Null items are skipped here, so they never appear in filtered results,
                    // although a blank query keeps them.
                    if (item == null) continue;
                    String text = item.toString().toLowerCase(Locale.getDefault());
                    boolean all = true;
                    for (String word : words) {
                        if (!text.contains(word)) {
                            all = false;
                            break;
                        }
                    }
                    if (all) matches.add(item);
                }
            }

            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The adapter list is replaced as a whole on each result, so an earlier, narrower
            // result does not limit the next search.
            clear();
            if (results.values != null) {
                addAll((List<T>) results.values);
            }
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
