// Stand-in for the Google Maps Android API class com.google.android.gms.maps.GoogleMap (a map
// renderer, which cannot run here). Markers, circles, camera and listeners live in memory. The map
// view is plain: one labelled pin (a TextView with the pin's image) per marker; a tap on a pin stands
// for a tap on its info window, a tap elsewhere for a map click at the camera target.
package com.google.android.gms.maps;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final FrameLayout surface;
    private final LinearLayout pins;
    private final ArrayList<Marker> markers = new ArrayList<>();
    private final ArrayList<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapClickListener mapClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            draw();
        }
    };

    GoogleMap(FrameLayout surface) {
        this.surface = surface;
        pins = new LinearLayout(surface.getContext());
        pins.setOrientation(LinearLayout.VERTICAL);
        surface.addView(pins);
        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapClickListener != null) mapClickListener.onMapClick(camera.target);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        draw();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        // A view not yet measured counts as 512 by 512 pixels here, whereas the real map rejects
        // newLatLngBounds(bounds, padding) before layout.
        camera = update.apply(surface.getWidth() > 0 ? surface.getWidth() : 512, surface.getHeight() > 0 ? surface.getHeight() : 512);
        // Runs synchronously inside moveCamera here; the real map reports camera idle later, after
        // the move has ended.
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    /** Camera moves take no time here, so an animation is a move. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Nothing to stop: camera moves finish at once. */
    public void stopAnimation() {
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** The plain view has nothing to load: the callback runs on the next main-looper turn. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) return;
        // Each call posts its own callback, so earlier ones still run; the real map keeps only the
        // last one set, and null clears it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    private void draw() {
        pins.removeAllViews();
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (markers.get(i).isRemoved()) markers.remove(i);
        }
        for (final Marker marker : markers) {
            TextView pin = new TextView(surface.getContext());
            pin.setText(marker.getTitle());
            Drawable image = marker.getIcon() != null ? marker.getIcon().toDrawable(surface.getContext()) : null;
            pin.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
            pin.setTag(marker);
            pin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
                }
            });
            pins.addView(pin);
        }
    }
}
