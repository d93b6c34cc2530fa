package com.braveto.w22.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Hides the list's first element: the count is one less and rows are shifted by one. For example,
 * 5 items give 4 rows, and row 0 shows item 1. getItem is not shifted.
 */
public class MyArrayAdapter<CountrySpinnerItem> extends ArrayAdapter<CountrySpinnerItem> {


    private List<CountrySpinnerItem> countrySpinnerItems;

    public MyArrayAdapter(Context context, int resource, List<CountrySpinnerItem> countrySpinnerItems) {
        super(context, resource, countrySpinnerItems);
        this.countrySpinnerItems = countrySpinnerItems;
    }

    @Override
    public int getCount() {
        return super.getCount() - 1;
    }

    @Override
    public int getPosition(CountrySpinnerItem item) {
        // An item not found gives -1 + 1 = 0.
        return super.getPosition(item) + 1;
    }

    @Override
    public CountrySpinnerItem getItem(int position) {
        return countrySpinnerItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position + 1, convertView, parent);
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position + 1, convertView, parent);
    }
}
