// Stand-in for the wearable support library's FragmentGridPagerAdapter (not served by any
// registry here): rows of fragment pages for a GridViewPager. The pager keeps each page's fragment
// under a tag made from getFragmentId, and after notifyDataSetChanged asks getItemPosition whether
// a page it holds is still there (by default it is).
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public abstract class FragmentGridPagerAdapter {
    public static final Point POSITION_NONE = new Point(-1, -1);
    public static final Point POSITION_UNCHANGED = new Point(-2, -2);

    final FragmentManager fragmentManager;
    GridViewPager pager;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getFragment(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    public abstract Drawable getBackgroundForRow(int row);

    public Point getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    protected long getFragmentId(int row, int column) {
        return ((long) row << 32) + column;
    }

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
