/*
 * Draws a stroked ring whose color shows an intensity band, with two shadow rings shifted in a
 * given direction. Callers feed a direction and intensity through update, which stores the color
 * and offsets and redraws. A second later it resets itself to the still state. onDraw reads that
 * shared state, and on its first pass it sizes the ring from the view's dimensions.
 */
package com.dalnetix.drivesmart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.dalnetix.drivesmart.cn.R;

/**
 * Custom view drawing a circle whose color and shadow offset follow the
 * direction and strength given to {@link #update(int, float)}.
 * 
 */
public class CirclesView extends View {

	private static final String TAG = CirclesView.class.getSimpleName();

	public static final int DIRECTION_RIGHT = 0;
	public static final int DIRECTION_LEFT = 1;
	public static final int DIRECTION_UP = 2;
	public static final int DIRECTION_DOWN = 3;

	/**
	 * Centre and radius stay zero until the first onDraw runs initTools, so an update before the
	 * first draw gets a zero offset.
	 */
	private float x;
	private float y;
	private float radius;

	private Paint paint;

	private int color0;
	private int color1;
	private int color2;
	private int color3;
	private int color4;
	private int colorA;
	private int colorB;

	/**
	 * State written by update and read by onDraw.
	 */
	private int color;
	private float offsetX;
	private float offsetY;

	public CirclesView(Context context) {
		super(context);
		initialize(context);
	}

	public CirclesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public CirclesView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	private void initialize(Context context) {

		// In the layout editor no colors are loaded and onDraw takes its cyan branch instead.
		if (!isInEditMode()) {
			color0 = context.getResources().getColor(R.color.circles_still);
			color1 = context.getResources().getColor(R.color.circles_normal);
			color2 = context.getResources().getColor(R.color.circles_low);
			color3 = context.getResources().getColor(R.color.circles_medium);
			color4 = context.getResources().getColor(R.color.circles_high);

			colorA = context.getResources().getColor(R.color.circles_shadow_1);
			colorB = context.getResources().getColor(R.color.circles_shadow_2);

			color = color0;
		}

	}

	public void update(int direction, float intensity) {

		offsetX = 0;
		offsetY = 0;
		color = color0;

		// Bands: 0 gives the still color, 0.3 gives color1, 0.5 gives color2, 0.7 gives color3,
		// and 0.8 or more gives color4. A negative value falls into the first nonzero band.
		if (intensity == 0)
			color = color0;
		else if (intensity < 0.4)
			color = color1;
		else if (intensity < 0.6)
			color = color2;
		else if (intensity < 0.8)
			color = color3;
		else
			color = color4;

		// With radius 40 and intensity 0.5 the offset is 40 / 2 * 0.5 = 10 px.
		float offset = 1f * radius / 2f * intensity;

		// An unknown direction leaves both offsets at zero, so only the color changes.
		if (direction == DIRECTION_RIGHT)
			offsetX = offset;
		else if (direction == DIRECTION_LEFT)
			offsetX = -offset;
		else if (direction == DIRECTION_UP)
			offsetY = -offset;
		else if (direction == DIRECTION_DOWN)
			offsetY = offset;

		invalidate();

		/**
		 * Return to the still circle after one second
		 */
		Handler handler = new Handler();
		// The reset runs through update, so it posts its own reset one second later in turn.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				update(CirclesView.DIRECTION_LEFT, 0f);
			}
		}, 1000);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Paint and geometry are created on the first draw, when getWidth and getHeight are known.
		if (paint == null)
			initTools();

		if (isInEditMode()) {
			paint.setColor(Color.CYAN);
			canvas.drawCircle(x, y, radius, paint);
		} else {
			// Both shadows are drawn before the main ring so the ring stays on top. The outer
			// shadow sits 2 percent further along the offset.
			paint.setColor(colorB);
			paint.setStrokeWidth(4);
			canvas.drawCircle(x + (offsetX * 1.02f), y + (offsetY * 1.02f), radius, paint);

			paint.setColor(colorA);
			paint.setStrokeWidth(4);
			canvas.drawCircle(x + offsetX, y + offsetY, radius, paint);

			paint.setColor(color);
			paint.setStrokeWidth(7);
			canvas.drawCircle(x, y, radius, paint);
		}
	}

	private void initTools() {

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.STROKE);

		// These are integer divisions: a width of 201 gives x = 100 and radius = 40.
		x = (getWidth()) / 2;
		y = (getHeight()) / 2;
		radius = (getWidth()) / 5;
	}
}
