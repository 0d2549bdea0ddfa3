/*
 * Shows one step of the home screen help tour as a ShowcaseView and, once that step is hidden,
 * asks the fragment to post the next step after BreadActivity's medium delay. The integer target
 * picks both what is highlighted and which help string is shown: 0 is the intro with no
 * highlighted view, 300, 400 and 500 point at the three choice buttons, and 200 at the FAB target
 * kept by BreadActivity. Hiding each step starts the next, in the order 0, 300, 400, 500, 200, and
 * the tour stops after 200 because that code schedules nothing. Each run reads the fragment's
 * buttons, resources and activity at the moment it fires, not when it is posted.
 */
package com.support.android.designlibdemo;

import android.graphics.Paint;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.tost.gilles.frenchbreadrecipemaker.R;

// Shows the help showcase of the home screen for one target
class ShowcaseRunnable implements Runnable {

    /**
     * Step code, read both to build this step and, in the hide listener, to choose the next one.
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

        OnShowcaseEventListener eventListener = new OnShowcaseEventListener() {

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent event) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView view) {
            }

            // Only codes 0, 300, 400 and 500 chain onward; for example hiding step 400 posts step
            // 500, while hiding step 200 or any other code ends the tour.
            @Override
            public void onShowcaseViewDidHide(ShowcaseView view) {
                // Run the next help step: intro, basic, custo, advanced, then FAB
                if (target == 0) {
                    // Intro
                    fragment.launchShowcaseDelayed(300, BreadActivity.showcaseDelayMediumMs);
                } else if(target == 300) {
                    // Basic
                    fragment.launchShowcaseDelayed(400, BreadActivity.showcaseDelayMediumMs);
                }else if(target == 400) {
                    // Custo
                    fragment.launchShowcaseDelayed(500, BreadActivity.showcaseDelayMediumMs);
                }else if(target == 500) {
                    // Advanced
                    fragment.launchShowcaseDelayed(200, BreadActivity.showcaseDelayMediumMs);
                }
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView view) {
            }
        };

        // Define target View
        Target showcaseTarget;
        // An unknown code still highlights the first choice button, but the later switch has no
        // case for it, so no content text is set there.
        switch (target) {
            case 0:
                showcaseTarget = Target.NONE;                                          // Intro
                break;

            case 200:
                // The FAB target is read from BreadActivity when this step runs, so it reflects
                // whatever value it holds at that moment.
                showcaseTarget = BreadActivity.homeFabTarget;                            // FAB
                break;

            case 300:
                showcaseTarget = new ViewTarget(fragment.choice1Button);                  // Basic
                break;

            case 400:
                showcaseTarget = new ViewTarget(fragment.choice2Button);                  // Custo
                break;

            case 500:
                showcaseTarget = new ViewTarget(fragment.choice3Button);                  // Advanced
                break;

            default:
                showcaseTarget = new ViewTarget(fragment.choice1Button);
                break;
        }

        // Create and configure the showcase view.
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Color and size come from resources and reach the content text through
        // setContentTextPaint below.
        textPaint.setColor(fragment.getActivity().getResources().getColor(R.color.app_color_SHOWCASE_Text));
        textPaint.setTextSize(fragment.getActivity().getResources().getDimension(R.dimen.showcase_size));

        // With hideOnTouchOutside, a touch outside the highlight hides the view, which triggers
        // the listener above and so moves the tour to its next step.
        ShowcaseView showcaseView = new ShowcaseView.Builder(fragment.getActivity())
                .withMaterialShowcase()
                .setTarget(showcaseTarget)
                .withMaterialShowcase()
                .setContentTextPaint(textPaint)
                .setStyle(R.style.BreadRecipedShowcaseTheme)
                .hideOnTouchOutside()
                .setShowcaseEventListener(eventListener).build();
        showcaseView.setButtonText(fragment.getActivity().getResources().getString(R.string.help_dismiss_button_title));   // Change text on Button dynamically
        showcaseView.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);

        // Place the dismiss button with margins
        int marginButton = (int) fragment.getResources().getDimension(R.dimen.button_margin);
        // Wrap-content params for the dismiss button, with the same margin from the button_margin
        // dimension on all four sides.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(marginButton, marginButton, marginButton, marginButton);

        showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);

        // The FAB step anchors the button at the bottom right; the intro and the three choice
        // steps anchor it at the bottom left, and each case sets its own help string.
        switch (target) {
            case 0:         // Intro text
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                showcaseView.setContentText(fragment.getActivity().getResources().getString(R.string.help_home_intro));
                break;

            case 200:       // FAB
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                showcaseView.setContentText(fragment.getActivity().getResources().getString(R.string.help_home_fab));
                break;

            case 300:
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                showcaseView.setContentText(fragment.getActivity().getResources().getString(R.string.help_home_basic));
                break;

            case 400:
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                showcaseView.setContentText(fragment.getActivity().getResources().getString(R.string.help_home_custo));
                break;

            case 500:
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                showcaseView.setContentText(fragment.getActivity().getResources().getString(R.string.help_home_advanced));
                break;
        }

        // Applied only after the switch has added its alignment rules, so the button gets the
        // placement chosen for this step.
        showcaseView.setButtonPosition(rlp);

        // Shown last, once the target, text, button label and button position are all in place.
        showcaseView.show();
    }
}
