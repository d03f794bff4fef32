// Stand-in for the wearable support library's GridViewPager (not served by any registry here):
// every page's fragment is added to the FragmentManager in this view (by its id), as the real
// pager keeps its offscreen pages; only the current page is attached (shown), the others stay
// created but detached. The current row's background is the pager's. setCurrentItem moves to a
// page as a swipe would. No scrolling or animation.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class GridViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int row, int column, float rowOffset, float columnOffset,
                            int rowOffsetPixels, int columnOffsetPixels);

        void onPageSelected(int row, int column);

        void onPageScrollStateChanged(int state);
    }

    private FragmentGridPagerAdapter adapter;
    private OnPageChangeListener listener;
    private ArrayList<Fragment> pages = new ArrayList<Fragment>();
    private int row;
    private int column;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentGridPagerAdapter adapter) {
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
        ArrayList<Fragment> now = new ArrayList<Fragment>();
        for (int r = 0; r < adapter.getRowCount(); r++) {
            for (int c = 0; c < adapter.getColumnCount(r); c++) {
                now.add(adapter.getFragment(r, c));
            }
        }
        Fragment current = adapter.getFragment(row, column);
        FragmentTransaction t = adapter.fragmentManager.beginTransaction();
        for (Fragment f : pages) {
            if (!now.contains(f)) {
                t.remove(f);
            }
        }
        for (Fragment f : now) {
            if (!pages.contains(f)) {
                t.add(getId(), f);
            }
            if (f == current && f.isDetached()) {
                t.attach(f);
            } else if (f != current && !f.isDetached()) {
                t.detach(f);
            }
        }
        pages = now;
        t.commitAllowingStateLoss();
        adapter.fragmentManager.executePendingTransactions();
    }

    void refreshBackground(int row) {
        if (row == this.row) {
            setBackground(adapter.getBackgroundForRow(row));
        }
    }
}
