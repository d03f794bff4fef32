/*
 * Checks rules that need no screen. Settings must survive an application restart, account hashes
 * must be lowercase MD5 hex, and cloud JSON must parse into places with their rating and category
 * text.
 */
package com.cydania.zpimyplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class RulesTest extends AppTest {

    @Test
    public void savedSettingsComeBackWhenTheAppStarts() throws Exception {
        // Saves non-default values and clears the statics. It then resets Parse and reruns
        // Application.onCreate, which must load the saved values back.
        Constans.radius = 2500;
        Constans.chosencategories.add("Food");
        Constans.saveSettings(RuntimeEnvironment.getApplication());
        Constans.radius = 1000;
        Constans.chosencategories = new ArrayList<String>();
        Host.resetParse();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(2500, Constans.radius);
        assertEquals(Arrays.asList("Food"), Constans.chosencategories);
    }

    @Test
    public void accountHashIsLowercaseHexMd5() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashGeneratorUtils.generateMD5("abc"));
    }

    @Test
    public void cloudPlacesParseWithTheirRatingAndCategories() throws Exception {
        java.util.List<GooglePlace> places = ServerConnection.parseGoogleParse(
                "[{id: 'p1', name: 'A', latitude: 1, longitude: 2, categories: ['Food', 'Culture'], likes: 3, dislikes: 1}]");
        assertEquals("3/1", places.get(0).getRating());
        assertEquals("Food, Culture", places.get(0).categoriesToString());
        assertEquals("", places.get(0).getImageURL());
        // Input that is not JSON must give an empty list rather than an exception.
        assertTrue(ServerConnection.parseGoogleParse("not json").isEmpty());
    }
}
