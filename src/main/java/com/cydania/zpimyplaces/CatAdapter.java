/*
 * Shows each Category as a row built from category_row, with the category's name in the text view
 * and its selected flag in the check box. Rows are recycled, so every call sets both views again.
 */
package com.cydania.zpimyplaces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the categories screen: the name and a check box ticked when the category is selected.
 */
public class CatAdapter extends ArrayAdapter<Category> {

    public CatAdapter(ArrayList<Category> categories, Context context) {
        super(context, R.layout.category_row, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused without inflating again. Inflating with attachToRoot false
        // leaves it to the ListView to add the row.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.category_row, parent, false);
        Category category = getItem(position);
        ((TextView) convertView.findViewById(R.id.categoryName)).setText(category.getName());
        ((CheckBox) convertView.findViewById(R.id.categoriesSelector)).setChecked(category.isSelected());
        return convertView;
    }
}
