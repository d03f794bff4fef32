/*
 * Downloads an image by URL and wraps it as a Drawable. Network and decoding failures both give
 * null rather than an exception.
 */
package com.cydania.zpimyplaces;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DrawableManager {

    /** Downloads the image at url; null when it cannot be fetched or decoded. */
    public Drawable fetchDrawable(String url) {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The drawable takes its target density from the system Resources, not from an app
            // Context.
            return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
        } catch (IOException e) {
            return null;
        }
    }
}
