// Stand-in for the wearable support library's GridViewPager (not served by any registry here):
// every page's fragment is added to the FragmentManager in this view (by its id), under the
// adapter's tag for the page, as the real pager keeps its offscreen pages; a page found under its
// tag is used again. Only the current page is attached (shown), the others stay created but
// detached. The current row's background is the pager's. setCurrentItem moves to a
// page as a swipe would. No scrolling or animation.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class GridViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int row, int column, float rowOffset, float columnOffset,
                            int rowOffsetPixels, int columnOffsetPixels);

        void onPageSelected(int row, int column);

        void onPageScrollStateChanged(int state);
    }

    private FragmentGridPagerAdapter adapter;
    private OnPageChangeListener listener;
    private final HashMap<Point, Fragment> pages = new HashMap<Point, Fragment>();
    private int row;
    private int column;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentGridPagerAdapter adapter) {
        if (this.adapter != null) {
            FragmentTransaction t = this.adapter.fragmentManager.beginTransaction();
            for (Fragment f : pages.values()) {
                t.remove(f);
            }
            pages.clear();
            t.commitAllowingStateLoss();
            this.adapter.fragmentManager.executePendingTransactions();
        }
        this.adapter = adapter;
        adapter.pager = this;
        row = 0;
        column = 0;
        showCurrentPage();
    }

    public FragmentGridPagerAdapter getAdapter() {
        return adapter;
    }

    public void setOffscreenPageCount(int count) {
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int row, int column) {
        this.row = row;
        this.column = column;
        showCurrentPage();
        if (listener != null) {
            listener.onPageSelected(row, column);
        }
    }

    void showCurrentPage() {
        setBackground(adapter.getBackgroundForRow(row));
        FragmentTransaction t = adapter.fragmentManager.beginTransaction();
        ArrayList<Fragment> gone = new ArrayList<Fragment>();
        for (Point at : new ArrayList<Point>(pages.keySet())) {
            if (at.y >= adapter.getRowCount() || at.x >= adapter.getColumnCount(at.y)
                    || adapter.getItemPosition(pages.get(at)) == FragmentGridPagerAdapter.POSITION_NONE) {
                gone.add(pages.remove(at));
            }
        }
        for (int r = 0; r < adapter.getRowCount(); r++) {
            for (int c = 0; c < adapter.getColumnCount(r); c++) {
                Point at = new Point(c, r);
                if (!pages.containsKey(at)) {
                    String tag = "android:switcher:" + getId() + ":" + adapter.getFragmentId(r, c);
                    Fragment f = adapter.fragmentManager.findFragmentByTag(tag);
                    if (f == null) {
                        f = adapter.getFragment(r, c);
                        t.add(getId(), f, tag);
                    }
                    gone.remove(f);
                    pages.put(at, f);
                }
                Fragment f = pages.get(at);
                boolean current = r == row && c == column;
                if (current && f.isDetached()) {
                    t.attach(f);
                } else if (!current && !f.isDetached()) {
                    t.detach(f);
                }
            }
        }
        for (Fragment f : gone) {
            t.remove(f);
        }
        t.commitAllowingStateLoss();
        adapter.fragmentManager.executePendingTransactions();
    }

    void refreshBackground(int row) {
        if (row == this.row) {
            setBackground(adapter.getBackgroundForRow(row));
        }
    }
}
