// Stand-in for the android-maps-utils class com.google.maps.android.ui.IconGenerator: draws a
// content view, with the text put into its TextView of id "amu_text", into a bitmap for a pin.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

public class IconGenerator {
    private final Context context;
    private View contentView;
    private TextView textView;

    public IconGenerator(Context context) {
        this.context = context;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        int id = context.getResources().getIdentifier("amu_text", "id", context.getPackageName());
        View text = id != 0 ? contentView.findViewById(id) : null;
        textView = text instanceof TextView ? (TextView) text : null;
    }

    /**
     * Draws the content view bare; the real generator wraps it in its bubble background and has a
     * default content view when none is set.
     */
    public Bitmap makeIcon(CharSequence text) {
        if (textView != null) textView.setText(text);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(unspecified, unspecified);
        int width = Math.max(1, contentView.getMeasuredWidth());
        int height = Math.max(1, contentView.getMeasuredHeight());
        contentView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        contentView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
