/*
 * A TextView that hands text fitting to AutofitHelper: each constructor builds a helper from the
 * view's attributes and registers the view as its listener, and the two- and three-argument
 * constructors also apply a typeface asset named in XML. The setTextSize, setLines and setMaxLines
 * overrides pass the new values on to the helper, skipping that while helper is still unassigned.
 * The remaining public methods forward to the helper.
 */
package com.galberia.aurelios.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A {@link android.widget.TextView} that can auto fit its text to the view's size.
 * The autofit functionality lives in the {@link AutofitHelper} class.
 *
 * @see AutofitHelper
 */
public class AutofitTextView extends TextView implements
        AutofitHelper.OnTextSizeChangeListener
{

    /**
     * Null until initHelper runs; the overrides below check for that.
     */
    private AutofitHelper helper;

    public AutofitTextView(Context context)
    {
        super(context);
        initHelper(context, null, 0);
    }

    public AutofitTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initHelper(context, attrs, 0);
        loadTypeface(context, attrs);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initHelper(context, attrs, defStyleAttr);
        loadTypeface(context, attrs);
    }

    private void initHelper(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // The helper reads this view's text size and line limit now, so the size from XML becomes
        // both the original and the maximum size.
        helper = AutofitHelper.create(this, attrs, defStyleAttr).addListener(this);
    }

    private void loadTypeface(Context context, AttributeSet attrs)
    {

        // Skip typeface loading in the layout editor
        if (isInEditMode()) {
            return;
        }

        // Reads the typefaceAsset attribute; when it is present the font is loaded from that asset
        // path, and when absent the default typeface stays.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                com.galberia.aurelios.R.styleable.TypefacedTextView);
        final String typefaceAssetPath = a.getString(com.galberia.aurelios.R.styleable.TypefacedTextView_typefaceAsset);
        a.recycle();

        if (typefaceAssetPath != null) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
            setTypeface(typeface);
        }
    }

    /**
     * Registered with the helper, but size changes need no action here.
     */
    @Override
    public void onTextSizeChanged(final float textSize, final float oldTextSize)
    {
        // Do nothing
    }

    @Override
    public void setTextSize(int unit, float size)
    {
        // The superclass applies the size first, then the helper records it as the original;
        // during a refit the helper's updating flag makes this forwarding do nothing.
        super.setTextSize(unit, size);
        if (helper != null) {
            helper.setOriginalTextSize(unit, size);
        }
    }

    @Override
    public void setLines(int lines)
    {
        // A fixed line count is passed to the helper as its line limit, so fitting targets that
        // many lines.
        super.setLines(lines);

        if (helper != null) {
            helper.setMaxLines(lines);
        }
    }

    @Override
    public void setMaxLines(int maxlines)
    {
        super.setMaxLines(maxlines);

        if (helper != null) {
            helper.setMaxLines(maxlines);
        }
    }

    public AutofitHelper getAutofitHelper()
    {
        return helper;
    }

    /**
     * Called after construction, when helper is set, so no null check is made.
     */
    public void setSizeToFit(boolean sizeToFit)
    {
        helper.setSizeToFit(sizeToFit);
    }

    public float getMaxTextSize()
    {
        return helper.getMaxTextSize();
    }

    public void setMaxTextSize(float maxTextSize)
    {
        helper.setMaxTextSize(maxTextSize);
    }

    public float getMinTextSize()
    {
        return helper.getMinTextSize();
    }

    public void setMinTextSize(int minTextSize)
    {
        // The minimum is taken in sp.
        helper.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize);
    }

    public float getPrecision()
    {
        return helper.getPrecision();
    }

    public void setPrecision(float precision)
    {
        helper.setPrecision(precision);
    }
}
