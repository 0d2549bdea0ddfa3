/*
 * Chains the ingredients help steps: when a showcase has finished hiding, it queues the next step
 * on the same fragment after showcaseDelayMediumMs. The order is intro, then water temperature,
 * then ferment temperature only when INT_FERMENT_PERCENT is above zero, and room temperature last.
 * Hiding the room temperature step queues nothing, which ends the tour.
 */
package com.support.android.designlibdemo;

import android.view.MotionEvent;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.support.android.designlibdemo.settings.UserConfig;

/**
 * Chains the ingredient showcase steps when one of them is dismissed
 *
 */

class ShowcaseListener implements OnShowcaseEventListener {

	final IngredientsShowcaseRunnable runnable;

	ShowcaseListener (IngredientsShowcaseRunnable r) {
		super();
		runnable = r;
	}

    @Override
	public void onShowcaseViewTouchBlocked (MotionEvent m) {
	}

	@Override
	public void onShowcaseViewHide (ShowcaseView showcaseView) {
	}

	@Override public void onShowcaseViewShow(ShowcaseView showcaseView) {
	}

	@Override
	public void onShowcaseViewDidHide (ShowcaseView showcaseView) {
        // Only this did-hide callback acts, so the next step is posted after the current overlay
        // is gone.
        if (runnable.step == IngredientsShowcaseRunnable.FIRST_STEP) {
            runnable.fragment.launchShowcaseDelayed(IngredientsShowcaseRunnable.WATER_TEMP, BreadActivity.showcaseDelayMediumMs);
        }
        else if (runnable.step == IngredientsShowcaseRunnable.WATER_TEMP) {
            // A stored ferment percent of zero skips the ferment temperature step, since
            // computeWeight hides that widget in that case.
            if (UserConfig.getInstance().getInt("INT_FERMENT_PERCENT") > 0) {
                // -- Only display ferment if ferment <> 0
                runnable.fragment.launchShowcaseDelayed(IngredientsShowcaseRunnable.FERMENT_TEMP, BreadActivity.showcaseDelayMediumMs);
            }
            else {
                // End play
                runnable.fragment.launchShowcaseDelayed(IngredientsShowcaseRunnable.ROOM_TEMP, BreadActivity.showcaseDelayMediumMs);
            }
        } else
        if (runnable.step == IngredientsShowcaseRunnable.FERMENT_TEMP) {
            // End play
            runnable.fragment.launchShowcaseDelayed(IngredientsShowcaseRunnable.ROOM_TEMP, BreadActivity.showcaseDelayMediumMs);
        }
	}
}
