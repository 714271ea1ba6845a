/*
 * A text view that acts as a back control: it registers itself as its own click listener and, when
 * XML names a typeface asset, applies that font. On click it reads the boolean stored in
 * PrefsHelper under AppUtils.extraFromLogin; if it is true it clears it and opens the landing
 * screen through AppUtils.navigateToLanding, otherwise it finishes the hosting activity. The
 * context given to the constructor must be an Activity, since onClick casts it.
 */
package com.galberia.aurelios.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.galberia.helpers.PrefsHelper;

public class CustomNavigationTextView extends AppCompatTextView implements View.OnClickListener{

    /**
     * Kept for PrefsHelper access and for the Activity cast in onClick.
     */
    Context context;
    public CustomNavigationTextView(Context context) {
        super(context);
        this.context = context;
        setupClickListener(context, null, 0);

    }

    public CustomNavigationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupClickListener(context, attrs, 0);
        loadTypeface(context, attrs);
    }

    public CustomNavigationTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupClickListener(context, attrs, defStyleAttr);
        loadTypeface(context, attrs);
    }

    private void setupClickListener(Context context, AttributeSet attributeSet, int defStyleAttr) {
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The flag is cleared before navigating, so a later click finishes the screen instead of
        // opening the landing screen again.
        if (PrefsHelper.getInstance(context).getBoolean(AppUtils.extraFromLogin, false)){
            PrefsHelper.getInstance(context).putBoolean(AppUtils.extraFromLogin, false);
            AppUtils.navigateToLanding((Activity) context);
        }else {
            ((Activity) context).finish();
        }
    }

    private void loadTypeface(Context context, AttributeSet attrs)
    {
        // Skip typeface loading in the layout editor
        if (isInEditMode()) {
            return;
        }

        // Same lookup as in AutofitTextView: the typefaceAsset attribute, applied only when
        // present.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                com.galberia.aurelios.R.styleable.TypefacedTextView);
        final String typefaceAssetPath = a.getString(com.galberia.aurelios.R.styleable.TypefacedTextView_typefaceAsset);
        a.recycle();

        if (typefaceAssetPath != null) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
            setTypeface(typeface);
        }
    }
}
