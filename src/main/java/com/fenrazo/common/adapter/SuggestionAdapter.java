/*
 * Adapts a list of strings into rows of the layout given at construction, writing each string into
 * that layout's userName text view, and exposes a filter that never removes items.
 */
package com.fenrazo.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fenrazo.common.R;

public class SuggestionAdapter extends ArrayAdapter<String> implements Filterable {
    private int layoutResId;

    public SuggestionAdapter(Context context, int resource) {
        super(context, resource);
        layoutResId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list offers no recycled row; with attachToRoot false the parent
        // only supplies layout params, and the list attaches the view itself.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layoutResId, parent, false);
        }
        String userName = getItem(position);
        // The layout passed to the constructor must contain a TextView with the userName id.
        TextView tv = (TextView) convertView.findViewById(R.id.userName);
        tv.setText(userName);
        return convertView;
    }

    // Keeps all items and only triggers a refresh when a constraint is given
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs off the UI thread; a null constraint leaves count at zero, so publishResults
            // then skips the refresh. No values are set because the list is never narrowed.
            FilterResults results = new FilterResults();
            if (constraint != null) {
                results.count = getCount();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; with five items and a typed constraint, count is 5 and the
            // unchanged items are redrawn.
            if (results != null && results.count > 0) {
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
