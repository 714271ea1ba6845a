// Stand-in for the Google Maps Android API class com.google.android.gms.maps.model.BitmapDescriptor
// (map renderer): a marker image, either a drawable resource or a bitmap; 0/null is the default pin.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Stand-in only (not a Maps API member): the image the plain map view draws for a pin. */
    public Drawable toDrawable(Context context) {
        if (bitmap != null) return new BitmapDrawable(context.getResources(), bitmap);
        // The default pin gives no image here, while the real map draws its standard marker.
        return resourceId != 0 ? context.getResources().getDrawable(resourceId, null) : null;
    }
}
