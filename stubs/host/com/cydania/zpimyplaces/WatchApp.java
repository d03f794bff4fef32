// Start of the watch app on the Robolectric device (see README), with the phone app running
// beside it: prints what the watch shows.
package com.cydania.zpimyplaces;

import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WatchApp {

    @Test
    public void start() throws Exception {
        String account = Host.startFromCommandLine();
        Host.startListeners();
        Host.startPhone(account);
        ListWearActivity watch = Robolectric.buildActivity(ListWearActivity.class).setup().get();
        final GridViewPager pager = (GridViewPager) watch.findViewById(R.id.pager);
        final TextView info = (TextView) watch.findViewById(R.id.textInfo);
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getVisibility() == View.VISIBLE
                        || info.getVisibility() == View.VISIBLE && !info.getText().toString().startsWith("Loading");
            }
        }, 20000);
        if (info.getVisibility() == View.VISIBLE) {
            System.out.println(info.getText());
        }
        for (int row = 0; pager.getAdapter() != null && row < pager.getAdapter().getRowCount(); row++) {
            pager.setCurrentItem(row, 0);
            String place = PhoneApp.text(pager, R.id.tvPlaceName) + " | " + PhoneApp.text(pager, R.id.tvPlaceCategory);
            pager.setCurrentItem(row, 1);
            System.out.println(place + " | likes " + PhoneApp.text(pager, R.id.ratioText));
        }
        Host.resetParse();
    }
}
