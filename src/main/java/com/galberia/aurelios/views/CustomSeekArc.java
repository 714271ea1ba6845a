/*
 * Draws a circular gauge inside a square centred in the view: a background arc spanning sweepAngle
 * degrees, with a progress arc over it whose sweep in degrees equals the progress value. init
 * reads colors, widths, angles, rotation, direction and rounded caps from style attributes, and
 * clamps progress to 0..max and both angles to 0..360. Progress changes come through
 * setProgressAndPoints, which notifies the listener and redraws, or through ArcAnimation, which
 * moves progress from zero to a target on each frame. Points are stored with progress, but onDraw
 * does not use them.
 */
package com.galberia.aurelios.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.galberia.aurelios.R;

/**
 * Draws a background arc and a progress arc along a circular path.
 */
public class CustomSeekArc extends View {
	private static final String TAG = "CustomSeekArc";

	/**
	 * Moves angle 0 from 3 o'clock, where Canvas measures arcs, to 12 o'clock.
	 */
	private final int angleOffset=-90; //Angle (in degrees) by which the circle is rotated
	/**
	 * Applied to progress in init only; setProgress and applyProgress store values as given.
	 */
	private int max = 100;
	private int progress = 0;
	private int points = 0;
	private int progressWidth = 4;
	private int arcWidth = 2;
	private int startAngle = 0;
	private int sweepAngle = 320;
	private int arcRotation = 0;
	private boolean roundedEdges = false;

	private boolean touchInSide = true;
	private boolean clockwise=true;

	private int radius = 0;

	/**
	 * Sweep in degrees of the progress arc; init and applyProgress keep it equal to progress,
	 * while ArcAnimation sets the unrounded frame value.
	 */
	private float progressSweep = 0;
	/**
	 * Recomputed on every measure; both arcs are drawn inside it.
	 */
	private RectF arcBounds = new RectF();
	private Paint arcPaint;
	private Paint progressPaint;
	private OnSeekArcChangeListener changeListener;
	private int centerX;
	private int centerY;
	private Drawable thumb;
	private float thumbOffset;
	/**
	 * Sentinel for applyProgress meaning no change; such a call returns before the listener or the
	 * state is touched.
	 */
	private static int noProgress = -1;


	public int getProgressColor(){
		return progressPaint.getColor();
	}

	public void setProgressColor(int color){
		progressPaint.setColor(color);
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public float getProgressSweep() {
		return progressSweep;
	}

	public void setProgressSweep(float progressSweep) {
		this.progressSweep = progressSweep;
	}

	public CustomSeekArc(Context context) {
		super(context);
		init(context, null, 0);
	}

	public CustomSeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, R.attr.seekArcStyle);
	}

	public CustomSeekArc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		Log.d(TAG, "Initialising SeekArc");
		int arcColor=0;
		int progressColor=0;
		Resources res = getResources();
		// Scales only the default progress width to pixels, e.g. 4 at density 2.0 gives 8; the
		// default arcWidth of 2 stays in raw pixels.
		float density = context.getResources().getDisplayMetrics().density;

		// Defaults, should probably be defined as Constants
		arcColor = res.getColor(R.color.progress_gray);
		progressColor = res.getColor(R.color.white);
		progressWidth = (int) (progressWidth * density);

		if (attrs != null) {
			// Attribute initialization
			final TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.SeekArc, defStyle, 0);

			Drawable thumb = a.getDrawable(R.styleable.SeekArc_thumb);
			if (thumb != null) {
				this.thumb = thumb;
			}

			max = a.getInteger(R.styleable.SeekArc_max, max);
			progress = a.getInteger(R.styleable.SeekArc_progress, progress);
			progressWidth = (int) a.getDimension(R.styleable.SeekArc_progressWidth, progressWidth);
			arcWidth = (int) a.getDimension(R.styleable.SeekArc_arcWidth, arcWidth);
			startAngle = a.getInt(R.styleable.SeekArc_startAngle, startAngle);
			sweepAngle = a.getInt(R.styleable.SeekArc_sweepAngle, sweepAngle);
			arcRotation = a.getInt(R.styleable.SeekArc_rotation, arcRotation);
			roundedEdges = a.getBoolean(R.styleable.SeekArc_roundEdges, roundedEdges);
			touchInSide = a.getBoolean(R.styleable.SeekArc_touchInside, touchInSide);
			clockwise = a.getBoolean(R.styleable.SeekArc_clockwise, clockwise);
			arcColor = a.getColor(R.styleable.SeekArc_arcColor, arcColor);
			progressColor = a.getColor(R.styleable.SeekArc_progressColor, progressColor);
			a.recycle();
		}

		// E.g. 150 with max 100 becomes 100, and -5 becomes 0; the sweep then equals progress, so
		// 100 draws 100 degrees whatever sweepAngle is.
		progress = (progress > max) ? max : progress;
		progress = (progress < 0) ? 0 : progress;
		// Drawn like a set progress, whose sweep in degrees is the progress value.
		progressSweep = (float) progress;

		sweepAngle = (sweepAngle > 360) ? 360 : sweepAngle;
		sweepAngle = (sweepAngle < 0) ? 0 : sweepAngle;

		// startAngle above 360 falls back to 0 rather than capping, e.g. 400 becomes 0, while a
		// sweepAngle of 400 becomes 360.
		startAngle = (startAngle > 360) ? 0 : startAngle;
		startAngle = (startAngle < 0) ? 0 : startAngle;

		arcPaint = new Paint();
		arcPaint.setColor(arcColor);
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(arcWidth);

		progressPaint = new Paint();
		progressPaint.setColor(progressColor);
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(progressWidth);

		// Caps only become round here; setRoundedEdges can switch them back to square.
		if(roundedEdges) {
			arcPaint.setStrokeCap(Paint.Cap.ROUND);
			progressPaint.setStrokeCap(Paint.Cap.ROUND);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Mirroring around the arc's centre makes both arcs run counter-clockwise without changing
		// the angle math.
		if(!clockwise) {
			canvas.scale(-1, 1, arcBounds.centerX(), arcBounds.centerY());
		}

		// Draw the arcs
		final int arcStart = startAngle+(angleOffset)+ arcRotation;
		// Start is startAngle - 90 + arcRotation, e.g. start 20 with rotation 0 gives -70, which
		// is 20 degrees clockwise from 12 o'clock.
		final int arcSweep = sweepAngle;
		// At progress 0 only the background arc is drawn; otherwise the progress arc is drawn from
		// the same start on top, covering the background where they overlap.
		if(progress==0) {
			canvas.drawArc(arcBounds, arcStart, arcSweep, false, arcPaint);
		} else {
			canvas.drawArc(arcBounds, arcStart, arcSweep, false, arcPaint);
			canvas.drawArc(arcBounds, arcStart, progressSweep, false, progressPaint);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);

		int width = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);

		// The diameter is the smaller side minus the left padding only, e.g. 300 by 400 with
		// padding 20 gives 280, radius 140, top 200-140 = 60 and left 150-140 = 10.
		final int min = Math.min(width, height);

		float top;
		float left;
		int arcDiameter;
		centerX = (int)(width * 0.5f);
		centerY = (int)(height * 0.5f);
		arcDiameter = min - getPaddingLeft();
		radius = arcDiameter / 2;
		top = height / 2 - (arcDiameter / 2);
		left = width / 2 - (arcDiameter / 2);
		arcBounds.set(left, top, left+arcDiameter, top+arcDiameter);

		// The measured size comes from the specs as usual, so the view itself is not forced
		// square.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Keeps the thumb drawable's state, such as pressed or focused, in step with the view.
		if (thumb != null && thumb.isStateful()) {
			int[] state = getDrawableState();
			thumb.setState(state);
		}
		invalidate();
	}

  /**
   * The listener runs before the new values are stored, so getProgress called inside the callback
   * still returns the old value.
   */
  private void applyProgress(int progress, int points, boolean fromUser) {
    if (progress == CustomSeekArc.noProgress) {
      return;
    }
    if (changeListener != null) {
      changeListener.onProgressChanged(this, progress, fromUser);
    }
    this.progress = progress;
    this.points = points;
    this.progressSweep = (float)progress;
    invalidate();
  }

  public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
		changeListener = l;
	}

  /**
   * Always reported as not from the user, and progress is not clamped to max here.
   */
  public void setProgressAndPoints(int progress, int points) {
    applyProgress(progress, points,false);
  }

	public int getProgressWidth() {
		return progressWidth;
	}

	/**
	 * Width in pixels with no density scaling; it shows on the next redraw.
	 */
	public void setProgressWidth(int mProgressWidth) {
		this.progressWidth = mProgressWidth;
		progressPaint.setStrokeWidth(mProgressWidth);
	}

	public int getArcWidth() {
		return arcWidth;
	}

	public void setArcWidth(int mArcWidth) {
		this.arcWidth = mArcWidth;
		arcPaint.setStrokeWidth(mArcWidth);
	}

	public int getArcRotation() {
		return arcRotation;
	}

	/**
	 * Like the start and sweep setters, this stores the raw value without init's clamping; it
	 * applies on the next draw.
	 */
	public void setArcRotation(int mArcRotation) {
		this.arcRotation = mArcRotation;
	}

	public int getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(int mStartAngle) {
		this.startAngle = mStartAngle;
	}

	public int getSweepAngle() {
		return sweepAngle;
	}

	public void setSweepAngle(int mSweepAngle) {
		this.sweepAngle = mSweepAngle;
	}

	public void setRoundedEdges(boolean isEnabled) {
		roundedEdges = isEnabled;
		if(roundedEdges) {
			arcPaint.setStrokeCap(Paint.Cap.ROUND);
			progressPaint.setStrokeCap(Paint.Cap.ROUND);
		} else {
			arcPaint.setStrokeCap(Paint.Cap.SQUARE);
			progressPaint.setStrokeCap(Paint.Cap.SQUARE);
		}
	}

	/**
	 * Needs a thumb drawable from the thumb attribute. Inside mode sets the offset to a quarter of
	 * the radius, e.g. radius 140 gives 35. Otherwise the offset is the radius minus half the
	 * thumb's smaller side, e.g. a 40 by 30 thumb gives 140 - 15 = 125. Before the first measure
	 * the radius is 0.
	 */
	public void setTouchInSide(boolean isEnabled) {
		int thumbHalfheight =  thumb.getIntrinsicHeight() / 2;
		int thumbHalfWidth =  thumb.getIntrinsicWidth() / 2;
		touchInSide = isEnabled;
		if(touchInSide) {
			thumbOffset = radius / 4f;
		} else {
			thumbOffset = radius - Math.min(thumbHalfWidth, thumbHalfheight);
		}
	}

	/**
	 * Read by the next onDraw.
	 */
	public void setClockwise(boolean isClockwise) {
		clockwise = isClockwise;
	}

	/**
	 * applyProgress calls this before it stores the new progress.
	 */
	public interface OnSeekArcChangeListener {
		/**
		 * Notification that the progress level has changed.
		 * @param seekArc The SeekArc whose progress has changed
		 * @param progress The current progress level.
		 * @param fromUser True if the progress change was initiated by the user.
		 */
		public void onProgressChanged(CustomSeekArc seekArc, int progress, boolean fromUser);

	}

/* --------------------- animation ------------------ */
	public static class ArcAnimation extends Animation {

    private CustomSeekArc arc;
		private float startProgress = 0;
    private float endProgress;
    private int pointsTarget;

    /**
     * @param seekArc The SeekArc instance
     * @param newProgressTarget The progress value that has to be drawn at the end of the animation.
     * @param pointsTarget The points value set on the arc while animating.
     */
    public ArcAnimation(CustomSeekArc seekArc, int newProgressTarget, int pointsTarget) {
      // startProgress is always 0, so each run grows from empty to the target.
      this.endProgress = newProgressTarget;
      arc = seekArc;
      this.pointsTarget= pointsTarget;
    }

    /**
     * E.g. target 240 at interpolated time 0.25 gives progress 60 and sweep 60.0. Points jump to
     * the target on the first frame rather than counting. The change goes through the setters, not
     * applyProgress, so the listener is not called.
     */
    @Override
		protected void applyTransformation(float interpolatedTime, Transformation transformation) {
			float newProgress = startProgress + ((endProgress - startProgress) * interpolatedTime);
			arc.setProgress((int) newProgress);
			arc.setProgressSweep(newProgress);
      arc.setPoints(pointsTarget);

			// requestLayout remeasures on every frame, and invalidate redraws with the new sweep.
			arc.requestLayout();
			arc.invalidate();
		}
  }
}
