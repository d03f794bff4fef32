// Start of the phone app on the Robolectric device (see README): prints what its list shows.
package com.cydania.zpimyplaces;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PhoneApp {

    @Test
    public void start() throws Exception {
        final List list = Host.startPhone(Host.startFromCommandLine());
        final ListView lv = (ListView) list.findViewById(R.id.listView);
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null;
            }
        }, 10000);
        System.out.println(lv.getAdapter() == null ? "(no answer)" : lv.getCount() + " places");
        for (int i = 0; i < lv.getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            System.out.println(text(row, R.id.textView) + " | " + text(row, R.id.adres) + " | "
                    + text(row, R.id.category) + " | likes " + text(row, R.id.myTextProgress));
        }
        Host.resetParse();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
