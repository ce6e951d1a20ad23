package com.dalnetix.drivesmart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Displays rainbow results with an animation effect. The result values are
 * displayed using 3 arc-like components. These are drawn on an image view using
 * canvas. While the canvas is doing its work, we adjust the data so that, when
 * the count reaches 100, the values are at their correct position.
 * 
 */
public class RainbowView extends ImageView {

	// Constants:
	private static final float xOffset_percent = .2f;
	private static final float yOval_percent = .4f;
	private static final float[] borders_percent = { 14.5f, 24f, 33.3f };
	private static final float[] widths_percent = { 9.9f, 9.9f, 9.7f };
	private static final int animStep = 3;

	// Proportional:
	private float[] borders;
	private float[] widths;

	// Initial values:
	private float turns;
	private float brake;
	private float accel;

	// Counting values:
	private float c_turns;
	private float c_brake;
	private float c_accel;
	private int animCounter;

	// Canvas:
	private Paint paint;
	private RectF oval;
	private Handler handler;

	// Geometry:
	private float width;
	private float height;

	private float left;
	private float right;
	private float top;
	private float bottom;

	public RainbowView(Context a_context) {
		super(a_context);
		initialize();
	}

	public RainbowView(Context a_context, AttributeSet a_attrs) {
		super(a_context, a_attrs);
		initialize();
	}

	private void initialize() {

		// Configure image view:
		setScaleType(ScaleType.FIT_END);
		setBackgroundColor(Color.WHITE);

		// Animation values:
		c_turns = 0;
		c_brake = 0;
		c_accel = 0;
		animCounter = 0;

		// Create handler:
		handler = new Handler();
	}

	@Override
	protected void onMeasure(int a_widthMeasureSpec, int a_heightMeasureSpec) {

		int width = MeasureSpec.getSize(a_widthMeasureSpec);
		// Height is always the width divided by 2.3, whatever the height spec says, e.g. 460 wide
		// gives 200 high.
		int height = (int) (width / 2.3);

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas a_surface) {
		super.onDraw(a_surface);

		if (paint == null) {
			initTools();
		}

		/**
		 * If editing layout, show some default values
		 */
		if (isInEditMode()) {
			c_turns = 100;
			c_brake = 27;
			c_accel = 58;
		}

		// Do the drawings:
		drawArc(a_surface, borders[0], widths[0], c_turns);
		drawArc(a_surface, borders[1], widths[1], c_brake);
		drawArc(a_surface, borders[2], widths[2], c_accel);

		// Continue animation (if necessary):
		if (!isInEditMode() && animCounter <= 100 + animStep) {
			handler.postDelayed(animator, 10);
		}
	}

	/**
	 * The values are read by the running animation, so setting them before it reaches 100 makes
	 * the arcs grow to the new targets.
	 */
	public void setValues(int a_turns, int a_brake, int a_accel) {
		turns = a_turns;
		brake = a_brake;
		accel = a_accel;

		// Restart the animation if it has already finished:
		if (animCounter > 100 + animStep) {
			animCounter = 0;
			invalidate();
		}
	}

	/**
	 * Fractions are dropped, so 57.9 becomes 57.
	 */
	public void setValues(double a_turns, double a_brake, double a_accel) {
		setValues((int) a_turns, (int) a_brake, (int) a_accel);
	}

	private void initTools() {

		// Paint that we'll use to draw arcs:
		paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setAlpha(237);

		// Geometry:
		width = getWidth();
		height = getHeight();

		// Rectangle that contains our oval figures:
		oval = new RectF();

		// Geometry depends on the view width at the first draw only, and all sizes are percentages
		// of that width.
		left = 0 - toPx(xOffset_percent);
		right = left + width;
		top = height - right / 2 - toPx(yOval_percent);
		bottom = top + width + toPx(yOval_percent) * 2;

		// Initialize arcs thickness:
		int len = borders_percent.length;
		borders = new float[len];
		widths = new float[len];
		for (int i = 0; i < len; i++) {
			borders[i] = toPx(borders_percent[i]);
			widths[i] = toPx(widths_percent[i]);
		}
	}

	private void drawArc(Canvas a_surface, float a_border, float a_width, float a_percent) {

		// Angle depends on the percentage:
		float angle = a_percent * 180 / 100;

		// Geometry:
		oval.set(left + a_border, top + a_border, right - a_border, bottom - a_border);
		paint.setStrokeWidth(a_width);

		// The arc covers the part from the value angle to the end of the top half; the extra 0.2
		// degree overlaps the closing edge.
		a_surface.drawArc(oval, 180 + angle, 180.2f - angle, false, paint);
	}

	private float toPx(float a_percent) {
		return width / 100 * a_percent;
	}

	/**
	 * Anonymous class to encapsulate the animation logics.
	 */
	private Runnable animator = new Runnable() {

		@Override
		public void run() {

			// Counting values increase within the animation:
			float factor = Math.min(animCounter, 100) / 100f;
			c_turns = turns * factor;
			c_brake = brake * factor;
			c_accel = accel * factor;

			// Continue animation while it's possible:
			animCounter += animStep;

			// Redraw values:
			invalidate();
		}
	};
}
