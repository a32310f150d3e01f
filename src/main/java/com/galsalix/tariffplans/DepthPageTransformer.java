/*
 * A ViewPager page transformer that fades and shrinks the incoming right-hand page. Its
 * translation cancels the slide, so that page appears to rise from beneath.
 */
package com.galsalix.tariffplans;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Slides the leaving page out to the left as usual, while the page coming from the right fades in
 * and grows from three quarters of its size, as if it rose from below.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	/**
	 * The smallest scale, used as a page enters at position 1.
	 */
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= -1 || position >= 1) {
			// off screen
			page.setAlpha(0);
		} else if (position <= 0) {
			// the page on the left moves as a normal slide
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			// The page on the right stays in place, against the slide, while it fades and scales
			// in.
			page.setAlpha(1 - position);
			// Moves the page back by exactly the distance the pager shifted it. At position 0.5
			// this gives alpha 0.5, scale 0.75 + 0.25 × 0.5 = 0.875 and a shift of minus half the
			// width.
			page.setTranslationX(page.getWidth() * -position);
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
