/*
 * Lets the user choose which place categories to search. It lists every name in
 * Constans.categories as a checkable row, checked if it is already in Constans.chosencategories.
 * Each tap toggles a row and rebuilds Constans.chosencategories from all selected rows, so the
 * choice is saved at once. SendDataToWear sends that shared list to the cloud function as JSON.
 * The action bar is replaced by a custom view whose title uses a font from the app assets.
 */
package com.cydania.zpimyplaces;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class categoriesActivity extends ActionBarActivity {

    ListView lv;
    /**
     * One Category per name in Constans.categories, in the same order, so a list position indexes
     * straight into it.
     */
    ArrayList<Category> categoriesList;
    CatAdapter catAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        ActionBar mActionBar = getSupportActionBar();
        // The default home icon and title are hidden so only the custom title view set below
        // shows.
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.categories_action_bar, null);

        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.categoriesTitle);

        Typeface myCustomFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/BebasNeue Bold.otf");

        mTitleTextView.setText("Categories");
        mTitleTextView.setTypeface(myCustomFont);

        mActionBar.setCustomView(mCustomView);

        mActionBar.setDisplayShowCustomEnabled(true);
        lv= (ListView) findViewById(R.id.catListView);
        displayCategories();
    }


    private void displayCategories()
    {
        categoriesList = new ArrayList<Category>();
        for (String c: Constans.categories)
        {
            categoriesList.add(new Category(false, c));
        }

        // Selection is restored from the saved choice, so reopening the screen shows what was
        // picked before.
        for (Category c: categoriesList)
        {
            if(Constans.chosencategories.contains(c.getName()))
                c.setSelected(true);
            else
                c.setSelected(false);
        }

        catAdapter = new CatAdapter(categoriesList, this);
        lv.setAdapter(catAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                   int position, long id) {

                    // The position is taken from the tapped view rather than from the position
                    // argument.
                    int pos = lv.getPositionForView(view);
                    if(pos!=ListView.INVALID_POSITION)
                    {
                        Category c = categoriesList.get(pos);
                        c.setSelected(!c.isSelected());
                        // Compared with chosencategories, which still holds the state before this
                        // tap; e.g. tapping an unchosen row selects it, finds it missing and
                        // checks its box.
                        if(c.isSelected())
                        {
                            if(!Constans.chosencategories.contains(c.getName())) {
                                CheckBox cb = (CheckBox) view.findViewById(R.id.categoriesSelector);
                                cb.setChecked(true);
                            }
                        }
                        else
                        {
                            if(Constans.chosencategories.contains(c.getName())) {
                                CheckBox cb = (CheckBox) view.findViewById(R.id.categoriesSelector);
                                cb.setChecked(false);
                            }
                        }
                        // A new list replaces the old one instead of editing it, so its order
                        // follows Constans.categories, not the order of taps.
                        Constans.chosencategories = new ArrayList<String>();
                        for(Category ca : categoriesList)
                        {
                            if(ca.isSelected())
                            {
                                Constans.chosencategories.add(ca.getName());
                            }
                            else
                                ca.setSelected(false);
                        }
                    }
                }
            });
    }

    /**
     * Only closes the screen; every tap has already saved the choice in Constans.chosencategories.
     */
    public void back(View v) {
        finish();
    }

}
