/*
 * Runs a Parse cloud function in the background and fills a ListView with the places it returns.
 * getDataForList hands getData a callable. On success, getData stores the raw string in the static
 * finalResult and then runs the callable, which parses that string into a ListAdapter. A
 * ParseException leaves the list unchanged.
 */
package com.cydania.zpimyplaces;

import android.app.Activity;
import android.widget.ListView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.Map;
import java.util.concurrent.Callable;

//class to make work with Parse cloud code.

public abstract class ParseUtils {

    static final String GET_DATA_FOR_MAP = "getDataForMap";

    static final String GET_DATA_FOR_LIST = "getDataForList";
    /**
     * Holds the latest successful result; forList reads it, so it is written just before the
     * callable runs.
     */
    public static String finalResult;

    private static void getData(final String cloudCodeFunctionName, final Map<String, String> params, final Callable callable) {

        ParseCloud.callFunctionInBackground(cloudCodeFunctionName, params,
                new FunctionCallback<String>() {
                    @Override
                    public void done(String result, ParseException e) {
                        if (e == null) {
                            try {
                                finalResult = result;

                                callable.call();

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                    }
                });
    }

    private static void forList(ListView listView, Activity activity) {

        // Trimmed before parsing, as MapsActivity does with the map results.
        ListAdapter adapter = new ListAdapter(activity, ServerConnection.parseGoogleParse(finalResult.trim()));
        listView.setAdapter(adapter);
    }

    public static void getDataForList(final Activity activity, final ListView listView, final String cloudCodeFunctionName, final Map<String, String> params) {

        ParseUtils.getData(cloudCodeFunctionName, params, new Callable() {
            @Override
            public Object call() throws Exception {
                forList(listView, activity);
                return null;
            }
        });
    }
}
