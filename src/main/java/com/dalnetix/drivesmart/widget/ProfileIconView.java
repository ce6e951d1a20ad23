/*
 * Builds a profile picture by scaling a bitmap to the mask's size and keeping only the pixels
 * where the mask is opaque. It then draws a border over the result and shows the composed bitmap.
 * The mask, border and default image are decoded once in initialize. setSourceBitmap composes into
 * mFinal, and onDraw composes the default image if nothing was set. The measured size follows the
 * mask's size.
 */
package com.dalnetix.drivesmart.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.dalnetix.drivesmart.cn.R;

public class ProfileIconView extends View {
	/**
	 * All bitmaps and the paint exist only outside edit mode, and setSourceBitmap and onMeasure
	 * read mAlphaMask without a null check.
	 */
	private Bitmap mBorder;
	private Bitmap mAlphaMask;
	private Bitmap mFinal;
	private Bitmap mDefault;
	private Paint mPaint;

	public ProfileIconView(Context a_context) {
		super(a_context);

		initialize(a_context);
	}

	public ProfileIconView(Context a_context, AttributeSet a_attrs) {
		super(a_context, a_attrs);

		initialize(a_context);
	}

	public void initialize(Context a_context) {

		if (isInEditMode()) {
			setBackgroundColor(Color.CYAN);
		} else {
			Resources res = a_context.getResources();

			mPaint = new Paint();
			mPaint.setFilterBitmap(false);
			mBorder = BitmapFactory.decodeResource(res, R.drawable.hexagon_user_border);
			mAlphaMask = BitmapFactory.decodeResource(res, R.drawable.hexagon_user_alpha);
			mDefault = BitmapFactory.decodeResource(res, R.drawable.profile);
		}
	}

	public void setSourceBitmap(Bitmap a_image) {

		// Recycling the old composition first frees its pixels; only the newest result is kept.
		if (mFinal != null) {
			mFinal.recycle();
		}

		int newWidth = mAlphaMask.getWidth();
		int newHeight = mAlphaMask.getHeight();

		Bitmap scaledImage = Bitmap.createScaledBitmap(a_image, newWidth, newHeight, true);

		mFinal = Bitmap.createBitmap(newWidth, newHeight, Config.ARGB_8888);
		Canvas surface = new Canvas(mFinal);

		surface.drawBitmap(scaledImage, 0, 0, mPaint);

		// DST_IN keeps what is already drawn only where the mask has alpha, so the photo takes the
		// mask's shape.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		surface.drawBitmap(mAlphaMask, 0, 0, mPaint);
		// The paint is shared with the border draw and onDraw, so the transfer mode must be
		// cleared, or they would also mask.
		mPaint.setXfermode(null);

		surface.drawBitmap(mBorder, 0, 0, mPaint);

		// An image already of the mask's size comes back unscaled: it is the caller's, not a copy.
		if (scaledImage != a_image) {
			scaledImage.recycle();
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int a_widthMeasureSpec, int a_heightMeasureSpec) {

		if (isInEditMode()) {

			setMeasuredDimension(180, 180);

		} else {

			// The mask's size is the natural size: for example, an AT_MOST width of 100 against a
			// 180 px mask measures 100.
			int desiredWidth = mAlphaMask.getWidth();
			int desiredHeight = mAlphaMask.getHeight();

			int widthMode = MeasureSpec.getMode(a_widthMeasureSpec);
			int widthSize = MeasureSpec.getSize(a_widthMeasureSpec);
			int heightMode = MeasureSpec.getMode(a_heightMeasureSpec);
			int heightSize = MeasureSpec.getSize(a_heightMeasureSpec);

			int width;
			int height;

			// Measure Width
			if (widthMode == MeasureSpec.EXACTLY) {
				// Must be this size
				width = widthSize;
			} else if (widthMode == MeasureSpec.AT_MOST) {
				// Can't be bigger than...
				width = Math.min(desiredWidth, widthSize);
			} else {
				// Be whatever you want
				width = desiredWidth;
			}

			// Measure Height
			if (heightMode == MeasureSpec.EXACTLY) {
				// Must be this size
				height = heightSize;
			} else if (heightMode == MeasureSpec.AT_MOST) {
				// Can't be bigger than...
				height = Math.min(desiredHeight, heightSize);
			} else {
				// Be whatever you want
				height = desiredHeight;
			}

			setMeasuredDimension(width, height);
		}
	}

	@Override
	protected void onDraw(Canvas a_surface) {

		super.onDraw(a_surface);

		if (!isInEditMode()) {

			// The default image is composed lazily on the first draw if no source was set.
			if (mFinal == null) {
				setSourceBitmap(mDefault);
			}

			a_surface.drawBitmap(mFinal, 0, 0, mPaint);
		}
	}
}
