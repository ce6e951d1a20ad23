package com.dalnetix.drivesmart.dev;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

public class ViewTreeColorizer {
	private static Random r = new Random();
	
	/**
	 * Paints a view and its contained views in random light colors for screen adjustment
	 * and debugging purpouses.
	 * This method is recursive, it calls itself over any contained view.
	 * If overwrite is false, only views without background or with a plain color background are painted.
	 * 
	 * @param v			Initial view to begin painting.
	 * @param overwrite	If true, overwrite any background. 
	 */
	public static void dbgColorize(View v, final boolean overwrite) {
		Drawable d = v.getBackground();
		// With overwrite false, image or other drawable backgrounds are kept and only empty or
		// plain-colour ones are painted.
		if (overwrite || (d==null) || (d instanceof ColorDrawable)) {
			// Alpha 160 with each channel in 176..239 keeps colours light and partly transparent.
			v.setBackgroundColor(Color.argb(160, 176+r.nextInt(64), 176+r.nextInt(64), 176+r.nextInt(64)) );
		}
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			for (int t=0;t<vg.getChildCount();t++) {
				dbgColorize(vg.getChildAt(t), overwrite);
			}
		}
	}
}
