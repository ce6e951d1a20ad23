/*
 * Static helpers for Android views: underlining text, hiding an EditText hint while it has focus,
 * picking singular or plural strings, enlarging an ImageView bitmap to the display width,
 * formatting metre distances as kilometre text, turning a view into PNG bytes, hiding the soft
 * keyboard and mapping display rotation to an orientation type. The methods share no state of
 * their own; the scaling and formatting helpers read Application values.
 */
package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;

import java.io.ByteArrayOutputStream;

public class UtilsView {

	public static void underlineTextView(TextView txt) {
		SpannableString content = new SpannableString(txt.getText());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		txt.setText(content);
	}

	public static void underlineContainedStringInTextView(TextView txt,
			String string) {
		SpannableString content = new SpannableString(txt.getText());
		// These defaults cover the whole text. If string is absent, or is null so contains throws,
		// the full text is underlined. For "Total distance" and "distance", start becomes 6 and
		// length 8.
		int start = 0;
		int length = content.length();

		try {
			if (txt.getText().toString().contains(string)) {
				start = txt.getText().toString().indexOf(string);
				length = string.length();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		content.setSpan(new UnderlineSpan(), start, start + length, 0);
		txt.setText(content);
	}

	public static void removeHintOnFocus(EditText editText) {
		if (editText != null && editText.getHint() != null) {
			final EditText view = editText;
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				// Holds the hint captured when focus arrives so it can be restored when focus
				// leaves; each EditText gets its own listener and so its own copy.
				String hint = null;

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						hint = view.getHint().toString();
						view.setHint("");
					} else {
						view.setHint(hint);
					}

				}
			});
		}
	}
	
	public static void setTextByNumber(Context context, TextView txt,
			int singularMessageId, int pluralMessageId, int i) {
		// A count of exactly 1 picks the singular string, which goes through latinToArabic when
		// the language code is ar. Any other count, including 0 and negatives, formats the plural
		// string with i as its argument.
		if (i == 1) {
			String text = context.getResources().getString(singularMessageId);

			if (UtilsLanguage.getCurrentLanguageCode().equalsIgnoreCase("ar")) {
				text = UtilsLanguage.latinToArabic(text);
			}

			txt.setText(text);
		} else {
			txt.setText(context.getResources()
					.getString(pluralMessageId, i));
		}
	}

	public static void scaleToMatchParentWidth(ImageView imageView) {
		if (imageView != null) {
			// Expects a BitmapDrawable; any other drawable type fails this cast.
			Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

			// Scale factor needed for the image to fill the display width
			float xScale = ((float) Application.displayWidth) / bitmap.getWidth();

			// Only enlarges. With a display width of 1080 and a 540x300 bitmap, xScale is 2 and
			// the new bitmap is 1080x600. A bitmap at least as wide as the display is left
			// unchanged.
			if (xScale > 1) {
				int scaledHeight = (int) (xScale * (bitmap.getHeight()));
				int scaledWidth = (int) (xScale * bitmap.getWidth());
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);

				// Apply the scaled bitmap
				imageView.setImageBitmap(scaledBitmap);
			}
		}
	}

	public static String formatDistance(double distance) {
		String format;

		// Input is in metres, and fewer decimals are kept as the value grows: 1500 gives 1.50,
		// 25300 gives 25.3 and 150000 gives 150. String.format uses the default locale, so the
		// decimal separator can be a comma.
		double km = distance / 1000.0;
		if (km < 10) {
			format = "%.2f";
		} else if (km < 100) {
			format = "%.1f";
		} else {
			format = "%.0f";
		}

		return String.format(format, km);
	}
	
	public static String formatDistance(double distance, int messageId) {
		String formattedString = formatDistance(distance);
		// The formatted number fills the format argument of the string resource messageId.
		return Application.getContext().getString(messageId, formattedString);
	}

	public static byte[] convertToPNG(View view) {
		// Prepare view
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();

		// Create bitmap
		Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
		// Turning the cache off releases it, so the bitmap above is a copy that stays usable.
		view.setDrawingCacheEnabled(false);

		// Convert bitmap to ByteArray
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect. The copy is recycled once its bytes
		// are in the array.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] pngArray = baos.toByteArray();
		bmp.recycle();

		return pngArray;
	}

	/**
	 * Closes the keyboard that is currently shown
	 * 
	 * @param context
	 *            Activity context
	 * @param edittext
	 *            EditText associated with the keyboard
	 */
	public static void hideKeyboard(Context context, EditText edittext) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}

	/**
	 * Method to get current orientation of the device
	 * 
	 * @param context
	 *            Activity context
	 * @return Current device orientation (see SlideMenuActivity class)
	 */
	public static SlideMenuActivity.OrientationTypes getCurrentRotation(Context context) {

		SlideMenuActivity.OrientationTypes result;

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Yields a Surface.ROTATION_ constant, not degrees. ROTATION_0 and any unknown value fall
		// to the portrait default.
		int rotationDegrees = windowManager.getDefaultDisplay().getOrientation();
		switch (rotationDegrees) {
		case Surface.ROTATION_90:
			Log.d("orientation", "ROTATION_90 - ORIENTATION_LANDSCAPE");
			result = SlideMenuActivity.OrientationTypes.ORIENTATION_LANDSCAPE;
			break;

		case Surface.ROTATION_180:
			Log.d("orientation", "ROTATION_180 - ORIENTATION_REVERSE_PORTRAIT");
			result = SlideMenuActivity.OrientationTypes.ORIENTATION_REVERSE_PORTRAIT;
			break;

		case Surface.ROTATION_270:
			Log.d("orientation", "ROTATION_270 - REVERSE_LANDSCAPE");
			result = SlideMenuActivity.OrientationTypes.ORIENTATION_REVERSE_LANDSCAPE;
			break;

		default:
			Log.d("orientation", "default - ORIENTATION_PORTRAIT");
			result = SlideMenuActivity.OrientationTypes.ORIENTATION_PORTRAIT;
			break;
		}

		return result;
	}
	
	
}
