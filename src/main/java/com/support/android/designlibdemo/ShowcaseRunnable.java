package com.support.android.designlibdemo;

import android.graphics.Paint;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.a.a.a.g;
import com.a.a.a.l;
import com.tost.gilles.frenchbreadrecipemaker.R;

// Shows the help showcase of the home screen for one target
class ShowcaseRunnable implements Runnable {

    /**
     * Expected values are 0, 300, 400, 500 and 200. Any other value highlights choice1Button and
     * sets no content text.
     */
    final int target;
    final HomeFragment fragment;

    ShowcaseRunnable(HomeFragment fragment, int target) {
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public void run() {
        //Create an event listener launching the next help step.

        g eventListener = new g() {

            @Override
            public void a(MotionEvent event) {
            }

            @Override
            public void a(l view) {
            }

            // Chains the tour 0 → 300 → 400 → 500 → 200; target 200 schedules nothing, so the FAB
            // step ends it.
            @Override
            public void b(l view) {
                // Run the next help step: intro, basic, custo, advanced, then FAB
                if (target == 0) {
                    // Intro
                    fragment.launchShowcaseDelayed(300, BreadActivity.spacingMedium);
                } else if(target == 300) {
                    // Basic
                    fragment.launchShowcaseDelayed(400, BreadActivity.spacingMedium);
                }else if(target == 400) {
                    // Custo
                    fragment.launchShowcaseDelayed(500, BreadActivity.spacingMedium);
                }else if(target == 500) {
                    // Advanced
                    fragment.launchShowcaseDelayed(200, BreadActivity.spacingMedium);
                }
            }

            @Override
            public void c(l view) {
            }
        };

        // Define target View
        com.a.a.a.a.a_2 showcaseTarget;
        switch (target) {
            case 0:
                showcaseTarget = com.a.a.a.a.a_2.a;                                          // Intro
                break;

            case 200:
                // The FAB target is a static held by BreadActivity and must be set before step 200
                // runs.
                showcaseTarget = BreadActivity.fabRotateAnimator;                            // FAB
                break;

            case 300:
                showcaseTarget = new com.a.a.a.a.b(fragment.choice1Button);                  // Basic
                break;

            case 400:
                showcaseTarget = new com.a.a.a.a.b(fragment.choice2Button);                  // Custo
                break;

            case 500:
                showcaseTarget = new com.a.a.a.a.b(fragment.choice3Button);                  // Advanced
                break;

            default:
                showcaseTarget = new com.a.a.a.a.b(fragment.choice1Button);
                break;
        }

        // Create and configure the showcase view.
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(fragment.o().getResources().getColor(R.color.app_color_SHOWCASE_Text));
        textPaint.setTextSize(fragment.o().getResources().getDimension(R.dimen.showcase_size));

        l showcaseView = new l.a_2(fragment.o())
                .b()
                .a(showcaseTarget)
                .b()
                .a(textPaint)
                .a(R.style.BreadRecipedShowcaseTheme)
                .c()
                .a(eventListener).a();
        showcaseView.setButtonText(fragment.o().getResources().getString(R.string.help_dismiss_button_title));   // Change text on Button dynamically
        showcaseView.a(3);

        // Place the dismiss button with margins
        int marginButton = (int) fragment.p().getDimension(R.dimen.button_margin);
        // WRAP_CONTENT keeps the button to its text size, with the same margin on all four sides.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(marginButton, marginButton, marginButton, marginButton);

        showcaseView.a(1);

        // Every known step aligns the button to the bottom, on the left or, for the FAB, on the
        // right so it does not cover that button.
        switch (target) {
            case 0:         // Intro text
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                showcaseView.setContentText(fragment.o().getResources().getString(R.string.help_home_intro));
                break;

            case 200:       // FAB
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                showcaseView.setContentText(fragment.o().getResources().getString(R.string.help_home_fab));
                break;

            case 300:
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                showcaseView.setContentText(fragment.o().getResources().getString(R.string.help_home_basic));
                break;

            case 400:
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                showcaseView.setContentText(fragment.o().getResources().getString(R.string.help_home_custo));
                break;

            case 500:
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                showcaseView.setContentText(fragment.o().getResources().getString(R.string.help_home_advanced));
                break;
        }

        // Applied after the alignment rules have been added to rlp.
        showcaseView.setButtonPosition(rlp);

        showcaseView.c();
    }
}
