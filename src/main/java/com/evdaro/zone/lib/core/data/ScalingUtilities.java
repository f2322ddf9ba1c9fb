package com.evdaro.zone.lib.core.data;

import android.graphics.Bitmap;

/**
 * Bitmap scaling that keeps the source's aspect ratio.
 */
public class ScalingUtilities {

	public enum ScalingLogic {
		/** The whole source fits inside the given size. */
		FIT
	}

	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic logic) {
		float srcAspect = (float) src.getWidth() / (float) src.getHeight();
		int width = dstWidth;
		int height = dstHeight;
		// A source wider than the target keeps the width and shrinks the height. For example,
		// 400x200 into 100x100 gives 100x50.
		if (srcAspect > (float) dstWidth / (float) dstHeight) {
			height = (int) (dstWidth / srcAspect);
		} else {
			width = (int) (dstHeight * srcAspect);
		}
		// At least 1 pixel each way, since a very thin source can round to 0.
		return Bitmap.createScaledBitmap(src, Math.max(1, width), Math.max(1, height), true);
	}
}
