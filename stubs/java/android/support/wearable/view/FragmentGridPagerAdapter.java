// Stand-in for the wearable support library's FragmentGridPagerAdapter (not served by any
// registry here): rows of fragment pages for a GridViewPager.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;

public abstract class FragmentGridPagerAdapter {
    final FragmentManager fragmentManager;
    GridViewPager pager;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getFragment(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    public abstract Drawable getBackgroundForRow(int row);

    public void notifyPageBackgroundChanged(int row, int column) {
        if (pager != null) {
            pager.refreshBackground(row);
        }
    }

    public void notifyDataSetChanged() {
        if (pager != null) {
            pager.showCurrentPage();
        }
    }
}
