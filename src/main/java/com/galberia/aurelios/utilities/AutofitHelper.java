/*
 * Shrinks a TextView's text size until the text fits the view's inner width within its line limit,
 * and restores the unshrunk size when fitting is turned off. create builds a helper from the
 * view's current size, its line limit and optional styled attributes, then setSizeToFit attaches a
 * text watcher and a layout listener so each text edit or layout pass runs refitText. refitText
 * calls the static autofit, which measures the text at maxTextSize and, if it overflows,
 * binary-searches a smaller size in findBestSize, then raises the result to at least minTextSize.
 * The updating flag is raised around each resize so that setOriginalTextSize ignores sizes written
 * by the fit itself. Listeners get the new and old sizes whenever a refit changes the size.
 */
package com.galberia.aurelios.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Helper class for autofitting TextViews. Allows the autofit functionality to be used in
 * any TextView, for when the {@link AutofitTextView} class can't be used or a different
 * TextView has to be extended.
 *
 * @see AutofitTextView
 */

public class AutofitHelper {
    /**
     * Default precision: the binary search stops once the gap between its low and high sizes is
     * narrower than this many pixels.
     */
    private static final float THRESHOLD = 0.5f;
    /**
     * Starts false so that the setSizeToFit(true) call in create counts as a change and registers
     * the listeners; setSizeToFit does nothing when the value is unchanged.
     */
    private boolean sizeToFit;
    private float minTextSize;
    private float maxTextSize;
    private float precision;
    /**
     * Text size in pixels before any fitting; setSizeToFit(false) restores it, and the constructor
     * uses it as the first maxTextSize.
     */
    private float originalTextSize;
    /**
     * Line limit the fit must respect: 1 for single-line views, -1 when it could not be read;
     * autofit skips resizing for zero, negative or Integer.MAX_VALUE.
     */
    private int maxLines;
    private TextView textView;
    /**
     * Scratch paint for measuring, refilled from the view's paint on each autofit call so the
     * view's own paint is only changed through setTextSize.
     */
    private TextPaint textPaint;
    /**
     * True only while autofit runs inside refitText.
     */
    private boolean updating;
    /**
     * Created on the first addListener; while null, size changes notify nobody.
     */
    private ArrayList<OnTextSizeChangeListener> listeners;

    /**
     * Kept as fields so setSizeToFit(false) can remove the same instances it added.
     */
    private TextWatcher textWatcher = new TextChangeWatcher();
    private View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();

    private AutofitHelper(TextView textView) {
        // scaledDensity turns the 8 below into 8 sp in pixels; for example a scaledDensity of 2.0
        // gives a 16 px minimum.
        final float scaledDensity = textView.getContext()
                .getResources()
                .getDisplayMetrics().scaledDensity;

        this.textView = textView;
        this.textPaint = new TextPaint();

        // The size and line limit are read before any fitting, so maxTextSize starts equal to the
        // unshrunk size.
        setOriginalTextSizePx(textView.getTextSize());
        maxLines = getMaxLinesOf(textView);
        minTextSize = (8 * scaledDensity); // Roughly 8 sp.
        maxTextSize = originalTextSize;
        precision = THRESHOLD;
    }

    /**
     * sizeToFit defaults to true.
     */
    public static AutofitHelper create(TextView textView, AttributeSet attrs, int defStyle) {
        AutofitHelper helper = new AutofitHelper(textView);

        boolean sizeToFit = true;
        if (attrs != null) {
            final Context context = textView.getContext();

            // The constructor's values serve as fallbacks, so attributes left out keep them; the
            // minimum is cut to whole pixels because getDimensionPixelSize takes an int default.
            int minTextSize = (int) helper.getMinTextSize();
            float precision = helper.getPrecision();

            final TypedArray a = context.obtainStyledAttributes(
                    attrs, com.galberia.aurelios.R.styleable.AutofitTextView, defStyle, 0);

            sizeToFit = a.getBoolean(com.galberia.aurelios.R.styleable.AutofitTextView_sizeToFit, sizeToFit);
            minTextSize = a.getDimensionPixelSize(com.galberia.aurelios.R.styleable.AutofitTextView_minTextSize, minTextSize);
            precision = a.getFloat(com.galberia.aurelios.R.styleable.AutofitTextView_precision, precision);

            a.recycle();

            // getDimensionPixelSize has already converted the minimum to pixels, so it is passed
            // with COMPLEX_UNIT_PX; each setter refits only if its value changed.
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
                    .setPrecision(precision);
        }
        // Applied after the minimum and precision, so the fit this triggers uses the attribute
        // values.
        helper.setSizeToFit(sizeToFit);

        return helper;
    }

    /**
     * Resize the text size to fit the available width and line limit.
     */
    private static void autofit(TextView textView, TextPaint paint, float minTextSize,
                                float maxTextSize, int maxLines, float threshold) {
        // Get the width available for text
        final int targetWidth = textView.getWidth() - textView.getPaddingLeft()
                - textView.getPaddingRight();

        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            return;// Don't auto-size since there's no limit on lines.
        }

        // Width is zero or less before the view is laid out or when padding fills it; the size is
        // left as it is.
        if (targetWidth <= 0) {
            return;
        }

        // Measures the text as drawn, after transformations such as single-line or all caps, so
        // the fit matches what the user sees.
        CharSequence text = textView.getText();
        final TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            text = method.getTransformation(text, textView);
        }
        final Context context = textView.getContext();
        // System resources serve as the fallback when the view has no context.
        Resources r = Resources.getSystem();
        DisplayMetrics displayMetrics;

        if (context != null) {
            r = context.getResources();
        }
        displayMetrics = r.getDisplayMetrics();
        // Copying the view's paint makes typeface and style match the view before the size is
        // changed.
        paint.set(textView.getPaint());
        paint.setTextSize(maxTextSize);

        // The search runs only when the text overflows at maxTextSize: for one line, when its
        // measured width exceeds targetWidth, otherwise when the wrapped layout has more lines
        // than allowed. Text that fits is set back to maxTextSize, so it can grow again after
        // being shrunk.
        if ((maxLines == 1 && paint.measureText(text, 0, text.length()) > targetWidth)
                || measureLineCount(text, paint, maxTextSize, targetWidth, displayMetrics)
                > maxLines) {
            // The search brackets sizes from 0 up to maxTextSize.
            maxTextSize = findBestSize(text, paint, targetWidth, maxLines,
                    0, maxTextSize, threshold, displayMetrics);
        }

        // The floor wins over the fit, so very long text can still overflow at minTextSize.
        if (maxTextSize < minTextSize) {
            maxTextSize = minTextSize;
        }
        // Written in pixels while updating is true, so a view that forwards setTextSize to
        // setOriginalTextSize does not record the fitted size as the original.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    /**
     * Do a binary search for the best size fit for the specified text and TextView dimensions.
     */
    private static float findBestSize(CharSequence text, TextPaint textPaint, float targetWidth,
                                      int maxLines, float start, float high, float threshold, DisplayMetrics displayMetrics) {
        // We should do a binary search to find the best size for the TextView
        float mid = (start + high) / 2.0f;
        // applyDimension with COMPLEX_UNIT_PX returns mid unchanged, so the paint is set to mid
        // pixels.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid,
                displayMetrics));

        StaticLayout tempLayout = null;
        int linecount = 1;

        // For one line no layout is built and linecount stays 1, so only the width check below
        // decides.
        if (maxLines != 1) {
            tempLayout = new StaticLayout(text, textPaint, (int) targetWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            linecount = tempLayout.getLineCount();
        }

        // Too many lines searches the lower half, too few the upper half. Trace with high 40, two
        // lines allowed: mid 20 wraps to 1 line so the search moves to 20..40; mid 30 wraps to 3
        // lines so it moves to 20..30; mid 25 gives 2 lines and goes on to the width check.
        if (linecount > maxLines) {
            // Too big, get smaller
            if (high - start < threshold) {
                return start;
            }
            return findBestSize(text, textPaint, targetWidth,
                    maxLines, start, mid, threshold, displayMetrics);
        } else if (linecount < maxLines) {
            // Too small, get bigger
            return findBestSize(text, textPaint, targetWidth,
                    maxLines, mid, high, threshold, displayMetrics);
        }

        // Linecount is now equal to maxLines
        // Check width now, width could be less than targetWidth, but number of lines equals maxLines
        float maxLineWidth = 0;
        // A matching line count does not prove a fit, so the widest line is compared with
        // targetWidth.
        if (maxLines == 1) {
            maxLineWidth = textPaint.measureText(text, 0, text.length());
        } else {
            for (int i = 0; i < linecount; i++) {
                if (tempLayout.getLineWidth(i) > maxLineWidth) {
                    maxLineWidth = tempLayout.getLineWidth(i);
                }
            }
        }

        // Once the bracket is narrower than threshold the lower bound is returned; a width exactly
        // equal to targetWidth returns mid at once.
        if ((high - start) < threshold) {
            return start;
        } else if (maxLineWidth > targetWidth) {
            return findBestSize(text, textPaint, targetWidth,
                    maxLines, start, mid, threshold, displayMetrics);
        } else if (maxLineWidth < targetWidth) {
            return findBestSize(text, textPaint, targetWidth,
                    maxLines, mid, high, threshold, displayMetrics);
        } else {
            return mid;
        }
    }

    /**
     * Sets the paint to size pixels, wraps the text at width with no extra line spacing and
     * returns the line count; the paint keeps that size afterwards.
     */
    private static int measureLineCount(CharSequence text, TextPaint paint, float size,
                                        float width, DisplayMetrics displayMetrics) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size,
                displayMetrics));
        StaticLayout layout = new StaticLayout(text, paint, (int) width,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getLineCount();
    }

    /**
     * A single-line transformation means one line; from API 16 the view's max lines are read, and
     * older versions return -1, which autofit treats as no limit.
     */
    private static int getMaxLinesOf(TextView textView) {
        final TransformationMethod transMethod = textView.getTransformationMethod();
        if (transMethod != null && transMethod instanceof SingleLineTransformationMethod) {
            return 1;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return textView.getMaxLines();
        }

        return -1;
    }

    /**
     * Duplicates are allowed and each registration is notified, in the order added.
     */
    public AutofitHelper addListener(OnTextSizeChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        return this;
    }

    public float getPrecision() {
        return precision;
    }

    /**
     * A changed precision refits at once.
     */
    public AutofitHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            refitText();
        }
        return this;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Converts from the given unit with the view's display metrics; for example 12 sp at a
     * scaledDensity of 2.0 becomes 24 px.
     */
    public AutofitHelper setMinTextSize(int unit, float size) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }
        setMinTextSizePx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    private void setMinTextSizePx(float minTextSize) {
        if (minTextSize != this.minTextSize) {
            this.minTextSize = minTextSize;
            refitText();
        }
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Takes the size in sp.
     */
    public AutofitHelper setMaxTextSize(float size) {
        return setMaxTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, size);
    }


    public AutofitHelper setMaxTextSizeWithUnit(int unit, float size) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        setMaxTextSizePx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }


    private void setMaxTextSizePx(float maxTextSize) {
        if (maxTextSize != this.maxTextSize) {
            this.maxTextSize = maxTextSize;
            refitText();
        }
    }

    /**
     * Changes only the helper's limit, not the TextView's own max lines, and refits when the value
     * differs.
     */
    public AutofitHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            refitText();
        }
        return this;
    }

    /**
     * Enabling registers both listeners and refits at once; disabling removes them and puts back
     * originalTextSize.
     */
    public AutofitHelper setSizeToFit(boolean sizeToFit) {
        if (this.sizeToFit != sizeToFit) {
            this.sizeToFit = sizeToFit;
            if (sizeToFit) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutListener);
                refitText();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutListener);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }
        return this;
    }

    /**
     * Ignored during a refit so sizes written by autofit never become the original; a size taken
     * here does not change maxTextSize and does not refit.
     */
    public void setOriginalTextSize(int unit, float size) {
        if (updating) {
            return;// We don't care if we're already updating. Plus, we don't want a loop!
        }

        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }
        setOriginalTextSizePx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    private void setOriginalTextSizePx(float originalSize) {
        if (originalTextSize != originalSize) {
            originalTextSize = originalSize;
        }
    }

    /**
     * Resize the text size so that it fits inside of the TextView, notifying listeners when
     * the size changes.
     */
    private void refitText() {
        // Captured before autofit so listeners receive both the old and the new size.
        final float originalSize = textView.getTextSize();

        // Tell this helper not to respond to setTextSize, since we don't want an infinite loop.
        updating = true;
        autofit(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
        updating = false;
        final float newSize = textView.getTextSize();

        // Listeners are called only when the size actually changed.
        if (newSize != originalSize) {
            notifyTextSizeChanged(newSize, originalSize);
        }
    }

    private void notifyTextSizeChanged(float newSize, float originalSize) {
        if (listeners == null) {
            return;
        } else {
            for (OnTextSizeChangeListener listener : listeners) {
                listener.onTextSizeChanged(newSize, originalSize);
            }
        }
    }

    /**
     * Both sizes are pixels as returned by TextView.getTextSize.
     */
    public interface OnTextSizeChangeListener {
        void onTextSizeChanged(final float textSize, final float oldTextSize);
    }

    private class TextChangeWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(final Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Refits on each text change, while the new text is already in the view.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refitText();
        }
    }

    /**
     * Refits after every layout pass, so width changes from rotation or parent resizing are picked
     * up.
     */
    private class LayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            refitText();
        }
    }
}
