/*
 * Builds and shows one step of the ingredients help overlay with the ShowcaseView library. The
 * step code picks which widget of the fragment is highlighted and which help text appears. A
 * ShowcaseListener attached to the view queues the next step once this one is dismissed. Instances
 * are posted through BreadIngredientsFragment.launchShowcaseDelayed, so run executes on the thread
 * that posted them.
 */
package com.support.android.designlibdemo;

import android.graphics.Paint;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.tost.gilles.frenchbreadrecipemaker.R;

/**
 * Display a showcase to introduce the user to this tab
 *
 */

class IngredientsShowcaseRunnable implements Runnable {

    /**
     * One of the step constants below; other values are accepted and fall to the defaults in run.
     */
    final int step;
    final BreadIngredientsFragment fragment;

    /**
     * Step codes; ShowcaseListener compares the current step against them to choose the next one.
     */
    static final int FIRST_STEP = 0;
    static final int WATER_TEMP = 100;
    static final int FERMENT_TEMP = 200;
    static final int ROOM_TEMP = 300;

    IngredientsShowcaseRunnable(BreadIngredientsFragment fragment, int step) {
        super();
        this.fragment = fragment;
        this.step = step;
    }

    /**
     * Builds a ShowcaseView for the fragment's activity, so the fragment must still be attached,
     * with non-null context and getActivity, when the delayed post fires.
     */
    @Override
    public void run() {
        // -- Launch a showcase
        System.out.println("DEV Handler().postDelayed " + Integer.toString(step));

        Target target;

        // -- Select the related view to focus on
        switch (step) {
            case FIRST_STEP:
                // The intro step highlights no widget.
                target = Target.NONE;
                break;
            case WATER_TEMP:
                target = new ViewTarget(fragment.waterTemperatureText);
                break;
            case FERMENT_TEMP:
                target = new ViewTarget(fragment.fermentTemperatureText);
                break;
            case ROOM_TEMP:
                target = new ViewTarget(fragment.roomTemperatureText);
                break;
            default:
                // An unknown step highlights the water temperature text, and, with no matching
                // case further down, gets no content text.
                target = new ViewTarget(fragment.waterTemperatureText);
        }

        // Update text part
        final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fragment.context.getResources().getColor(
                R.color.app_color_SHOWCASE_Text));
        paint.setTextSize(fragment.context.getResources().getDimension(R.dimen.showcase_size));

        // The listener receives this runnable so that it can read the step and the fragment when
        // the overlay hides.
        final ShowcaseView sv = new ShowcaseView.Builder(fragment.getActivity())
                .withMaterialShowcase()
                .setTarget(target)
				.withMaterialShowcase()
                .setContentTextPaint(paint)
				.setStyle(R.style.BreadRecipedShowcaseTheme)
                .hideOnTouchOutside()
                .setShowcaseEventListener(new ShowcaseListener(this)).build();

        sv.setButtonText(fragment.context.getResources().getString(R.string.help_dismiss_button_title));

        sv.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);

        int margin = (int) fragment.context.getResources().getDimension(R.dimen.button_margin);

        // The dismiss button sits at the bottom left of its parent, with button_margin on every
        // side.
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        lps.setMargins(margin, margin, margin, margin);
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This later call sets the text position again, after the earlier BELOW_SHOWCASE.
        sv.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
        sv.setButtonPosition(lps);

        switch (step) {
            case FIRST_STEP:
                sv.setContentText(fragment.context.getResources().getString(
                        R.string.help_ingredient_intro));
                break;
            case WATER_TEMP:
                sv.setContentText(fragment.context.getResources().getString(
                        R.string.help_ingredient_water_temp));
                break;
            case FERMENT_TEMP:
                sv.setContentText(fragment.context.getResources().getString(
                        R.string.help_ingredient_ferment_temp));
                break;
            case ROOM_TEMP:
                sv.setContentText(fragment.context.getResources().getString(
                        R.string.help_ingredient_room_temp));
                break;
        }
        sv.show();
    }
}
