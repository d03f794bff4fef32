// Stand-in for Google Play services' GoogleMap (not served by any registry here): draws no tiles.
// It keeps the camera, the listeners and the shown info window (a child of the map surface); a
// camera move reports to the camera-change listener afterwards on the main thread, as the real
// map does.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Draws no tiles or markers, so only the camera, listeners, projection and one centered
 * info-window view on the surface work.
 */
public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private OnCameraChangeListener cameraListener;
    private OnMapClickListener clickListener;
    private InfoWindowAdapter adapter;
    private FrameLayout surface;
    private Marker shownMarker;
    private View infoWindow;

    GoogleMap() {
    }

    void attach(FrameLayout view) {
        surface = view;
        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInfoWindow();
                // Unlike the real map, which reports the tapped point, this reports the camera
                // target for any tap on the surface.
                if (clickListener != null)
                    clickListener.onMapClick(camera.target);
            }
        });
    }

    public final void moveCamera(CameraUpdate update) {
        final CameraPosition position = new CameraPosition.Builder().target(update.target)
                .zoom(Float.isNaN(update.zoom) ? camera.zoom : update.zoom).build();
        camera = position;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null)
                    cameraListener.onCameraChange(position);
            }
        });
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final Projection getProjection() {
        DisplayMetrics dm = surface.getResources().getDisplayMetrics();
        int w = surface.getWidth(), h = surface.getHeight();
        if (w == 0 || h == 0) {
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        return new Projection(camera, w / dm.density, h / dm.density);
    }

    public final Marker addMarker(MarkerOptions options) {
        return new Marker(options.getPosition()) {
            @Override
            public void remove() {
                // This only hides this marker's info window; with no marker drawn, nothing else is
                // removed.
                if (shownMarker == this)
                    hideInfoWindow();
            }

            @Override
            public void showInfoWindow() {
                GoogleMap.this.showInfoWindow(this);
            }

            @Override
            public boolean isInfoWindowShown() {
                return shownMarker == this;
            }
        };
    }

    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        // With no adapter set this throws NullPointerException, while the real map falls back to
        // its default info window.
        View v = adapter.getInfoWindow(marker);
        if (v == null)
            v = adapter.getInfoContents(marker);
        shownMarker = marker;
        infoWindow = v;
        if (v != null)
            surface.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void hideInfoWindow() {
        if (infoWindow != null)
            surface.removeView(infoWindow);
        shownMarker = null;
        infoWindow = null;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.adapter = adapter;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }
}
