package com.support.android.designlibdemo;

import android.view.MotionEvent;

import com.a.a.a.g;
import com.a.a.a.l;
import com.support.android.designlibdemo.settings.UserConfig;

/**
 * Chains the ingredient showcase steps when one of them is dismissed
 *
 */

class ShowcaseListener implements g {

	/**
	 * Chains the steps on dismissal: FIRST_STEP, WATER_TEMP, FERMENT_TEMP, ROOM_TEMP. ROOM_TEMP
	 * starts nothing further.
	 */
	final ShowcaseRunnable runnable;

	ShowcaseListener (ShowcaseRunnable r) {
		super();
		runnable = r;
	}

    @Override
	public void a (MotionEvent m) {
	}

	@Override
	public void a (l showcase1) {
	}

	@Override public void c(l showcase1) {
	}

	@Override
	public void b (l showcase1) {
        if (runnable.step == ShowcaseRunnable.FIRST_STEP) {
            runnable.fragment.launchShowcaseDelayed(ShowcaseRunnable.WATER_TEMP, BreadActivity.spacingMedium);
        }
        else if (runnable.step == ShowcaseRunnable.WATER_TEMP) {
            // The ferment step is skipped without ferment, because its temperature is then hidden
            // in the fragment.
            if (UserConfig.getInstance().getInt("INT_FERMENT_PERCENT") > 0) {
                // -- Only display ferment if ferment <> 0
                runnable.fragment.launchShowcaseDelayed(ShowcaseRunnable.FERMENT_TEMP, BreadActivity.spacingMedium);
            }
            else {
                // End play
                runnable.fragment.launchShowcaseDelayed(ShowcaseRunnable.ROOM_TEMP, BreadActivity.spacingMedium);
            }
        } else
        if (runnable.step == ShowcaseRunnable.FERMENT_TEMP) {
            // End play
            runnable.fragment.launchShowcaseDelayed(ShowcaseRunnable.ROOM_TEMP, BreadActivity.spacingMedium);
        }
	}
}
