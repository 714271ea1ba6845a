/*
 * A text view that counts from one integer to another, one second by default, and writes each step
 * as its text through one reusable ValueAnimator. The animator is built once in the constructor.
 * animateBetween starts it and is ignored while a run is in progress, and the callback, when
 * present, is told of start and end with the animator's current value. A typeface can be loaded
 * from assets through the TypefacedTextView styleable attribute.
 */
package com.galberia.aurelios.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galberia.aurelios.R;

import java.text.DecimalFormat;

public class CountAnimationTextView extends TextView {
  private ValueAnimator animator;
  private AnimationCallback callback;
  private DecimalFormat decimalFormat;
  private boolean animating = false;

  public CountAnimationTextView(Context context) {
    this(context, null, 0);
  }

  public CountAnimationTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CountAnimationTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // In the layout editor construction stops here, so no typeface is loaded and the animator is
    // not created.
    if (isInEditMode()) return;

    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
    String typefaceName = typedArray.getString(R.styleable.TypefacedTextView_typefaceAsset);
    typedArray.recycle();

    if (typefaceName != null)
      setTypeface(Typeface.createFromAsset(context.getAssets(), typefaceName));

    setupAnimator();
  }

  private void setupAnimator() {
    animator = new ValueAnimator();

    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // With no format the raw boxed Integer is shown, e.g. 42 becomes "42".
        String text = decimalFormat == null ? String.valueOf(animation.getAnimatedValue()) : decimalFormat.format(animation.getAnimatedValue());
        CountAnimationTextView.super.setText(text);
      }
    });

    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        animating = true;

        if (callback == null)
          return;

        callback.onStarted(animator.getAnimatedValue());
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // ValueAnimator.cancel() also calls onAnimationEnd, so a cancel on detach clears the flag
        // and reports the end too.
        animating = false;

        if (callback == null)
          return;

        callback.onEnded(animator.getAnimatedValue());
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });

    animator.setDuration(1000);
  }

  /**
   * Stops a count that is still running when the view leaves the window.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    if (animator != null)
      animator.cancel();
  }

  /**
   * A call made while a count runs is dropped, not restarted; int values make each animated value
   * an Integer.
   */
  public void animateBetween(int number1, int number2) {
    if (animating)
      return;

    animator.setIntValues(number1, number2);
    animator.start();
  }

  /**
   * Returns this so calls can be chained; the new duration applies from the next start.
   */
  public CountAnimationTextView setAnimationDuration(long duration) {
    animator.setDuration(duration);
    return this;
  }

  public interface AnimationCallback {
    void onStarted(Object o);

    void onEnded(Object o);
  }
}
