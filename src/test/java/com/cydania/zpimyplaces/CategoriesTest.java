/*
 * Checks the categories screen against the shared Constans lists. A category chosen before the
 * screen opens shows ticked. Clicks add or remove categories so that chosencategories ends up in
 * the order of Constans.categories, not in click order.
 */
package com.cydania.zpimyplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class CategoriesTest extends AppTest {

    @Test
    public void clicksRebuildTheChosenCategoriesInListOrder() throws Exception {
        List list = loadedList();
        await(() -> Constans.categories.size() == 4);
        // Pre-selects the third category, so the screen must open with that box ticked.
        Constans.chosencategories.add(Constans.categories.get(2));
        list.gotoCat(null);
        categoriesActivity cats = Robolectric.buildActivity(categoriesActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) cats.findViewById(R.id.catListView);
        layout(lv);
        assertEquals(4, lv.getCount());
        assertTrue(((CheckBox) lv.getChildAt(2).findViewById(R.id.categoriesSelector)).isChecked());

        // Clicking index 3 and then index 0 must give categories 0, 2, 3 rather than 2, 3, 0,
        // because the expected list follows list order.
        lv.performItemClick(lv.getChildAt(3), 3, 3);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList(Constans.categories.get(0), Constans.categories.get(2), Constans.categories.get(3)),
                Constans.chosencategories);
        assertTrue(((CheckBox) lv.getChildAt(3).findViewById(R.id.categoriesSelector)).isChecked());
        // A second click on an already chosen category removes it, leaving categories 0 and 3.
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        assertEquals(Arrays.asList(Constans.categories.get(0), Constans.categories.get(3)), Constans.chosencategories);

        cats.back(null);
        assertTrue(cats.isFinishing());
    }
}
