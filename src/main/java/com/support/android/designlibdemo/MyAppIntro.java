/*
 * Builds a slide-based help tour from one integer extra, "FROM_FRAGMENT", that names the screen
 * which launched it, and returns a "purchaseOK" flag to the caller. onCreate maps that value to
 * four to seven IntroSlideFragment pages, registers them in array order and styles the pager. For
 * the six locked values it shows purchase-teaser slides instead of help, hides Skip and relabels
 * Done as a cancel action. Skip and Done both finish with purchaseOK false, while a result coming
 * back for request code 5001 finishes with purchaseOK true.
 */
package com.support.android.designlibdemo;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.tost.gilles.frenchbreadrecipemaker.R;

import intro.IntroSlideFragment;
import logging.AppLogger;

/**
 * Only onCreate fills the slides. The skip, done and activity-result callbacks each end the
 * activity through finish().
 */
public class MyAppIntro extends AppIntro {

    /***
     * Prefix of all log messages of this activity
     */
    public String logPrefix = "MyAppIntro -";

    /**
     * Eight slots, the most any branch uses (the bread help tour fills all eight). Unused slots
     * stay null and are skipped when slides are registered, so a branch needs more than eight
     * pages only if this size grows too.
     */
    Fragment[] slides = new Fragment[8];



    /*
    Build the intro slides for the screen that launched this activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState); // always call at the beginning.

        /*
        Read which screen requested the intro
         */
        int mAppIntroToLaunch = 0;
        // Extras can be absent when the activity is started with a bare intent. The selector then
        // keeps its default of 0.
        Bundle mBundle = this.getIntent().getExtras();

        // Without this guard, getInt would be called on a null Bundle and onCreate would throw.
        if (mBundle != null) {

            // Bundle.getInt returns 0 when the key is missing, so a caller that omits
            // "FROM_FRAGMENT" gets the same result as one that passes 0.
            mAppIntroToLaunch = mBundle.getInt("FROM_FRAGMENT");
            // The second argument, here and in the later AppLogger calls, is passed through as
            // given.
            AppLogger.log(logPrefix + "onCreate - Fragment Name = " + mAppIntroToLaunch, 100);
        }

        /*
        Instantiate each fragment
         */
        if(mAppIntroToLaunch == BreadActivity.FRAGMENT_HOME) {

            // Home help tour, six slides: an intro, four home-page choices and a settings page,
            // all under the home title. Slots 6 and 7 stay null.
            slides[0] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_home_title), R.drawable.ic_menu_bread,
                    getResources().getString(R.string.help_home_intro), 0);
            slides[1] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_home_title), R.drawable.homepage_choice_1,
                    getResources().getString(R.string.help_home_basic),0);
            slides[2] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_home_title), R.drawable.homepage_choice_2,
                    getResources().getString(R.string.help_home_custo), 0);
            slides[3] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_home_title), R.drawable.homepage_choice_3,
                    getResources().getString(R.string.help_home_advanced), 0);
            slides[4] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_home_title), R.drawable.homepage_choice_4,
                    getResources().getString(R.string.help_home_starter), 0);
            slides[5] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_home_title), R.drawable.disc_starter_accessories,
                    getResources().getString(R.string.help_home_setting),0);
            // The unused slots are set to null explicitly, although a new array already holds
            // nulls. This keeps each branch's slide count readable as the number of non-null
            // entries.
            slides[6] = null;
            slides[7] = null;

        } else if(mAppIntroToLaunch == BreadActivity.FRAGMENT_BREAD) {

            // Bread help tour, the only branch that fills all eight slots: design, drivers, number
            // picker, dough temperature, auto and manual timer, rest time and reheat time.
            slides[0] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_bread), R.drawable.bread_help_design,
                    getResources().getString(R.string.help_bread_intro),0);
            slides[1] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_bread), R.drawable.bread_help_drivers,
                    getResources().getString(R.string.help_bread_driver),0);
            slides[2] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_bread), R.drawable.bread_help_number_picker,
                    getResources().getString(R.string.help_bread_picker),0);
            slides[3] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_bread), R.drawable.bread_help_dough_temperature,
                    getResources().getString(R.string.help_bread_dough_temp),0);
            slides[4] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_bread), R.drawable.auto_mode,
                    getResources().getString(R.string.help_bread_timer_auto),0);
            slides[5] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_bread), R.drawable.manual_mode,
                    getResources().getString(R.string.help_bread_timer_manual),0);
            slides[6] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_bread), R.drawable.dough_rest,
                    getResources().getString(R.string.help_bread_rest_time),0);
            slides[7] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_bread), R.drawable.dough_reheat,
                    getResources().getString(R.string.help_bread_reheat_time),0);

        }  else if(mAppIntroToLaunch == BreadActivity.FRAGMENT_INGREDIENTS) {

            // Ingredients help, four slides on water, ferment and room temperature. Slots 4 to 7
            // stay empty.
            slides[0] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_ingredients), R.drawable.disc_starter_ingredients,
                    getResources().getString(R.string.help_ingredient_intro), 0);
            slides[1] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_ingredients), R.drawable.disc_water_temperature,
                    getResources().getString(R.string.help_ingredient_water_temp),0);
            slides[2] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_ingredients), R.drawable.disc_liquid_ferment,
                    getResources().getString(R.string.help_ingredient_ferment_temp),0);
            slides[3] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_ingredients), R.drawable.disc_sonde,
                    getResources().getString(R.string.help_ingredient_room_temp),0);
            slides[4] = null;
            slides[5] = null;
            slides[6] = null;
            slides[7] = null;

        } else if(mAppIntroToLaunch == BreadActivity.FRAGMENT_METHOD) {

            // Method help, five slides: an intro, then one slide each for the play, pause, skip
            // and reset controls.
            slides[0] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_method), R.drawable.disc_duration_sandtime,
                    getResources().getString(R.string.help_method_intro),0);
            slides[1] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_method), R.drawable.startbutton,
                    getResources().getString(R.string.help_method_play),0);
            slides[2] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_method), R.drawable.pause_button,
                    getResources().getString(R.string.help_method_pause),0);
            slides[3] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_method), R.drawable.skip_button,
                    getResources().getString(R.string.help_method_skip),0);
            slides[4] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_method), R.drawable.restart_button,
                    getResources().getString(R.string.help_method_reset),0);
            slides[5] = null;
            slides[6] = null;
            slides[7] = null;

        } else if(mAppIntroToLaunch == BreadActivity.FRAGMENT_STARTER) {

            // Starter help, four slides: intro, starter type, actions and duration.
            slides[0] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_starter), R.drawable.starter_day6,
                    getResources().getString(R.string.help_starter_intro), 0);
            slides[1] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_starter), R.drawable.disc_foam_liquid_ferment,
                    getResources().getString(R.string.help_starter_type),0);
            slides[2] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_starter), R.drawable.starter_day1,
                    getResources().getString(R.string.help_starter_actions),0);
            slides[3] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.nav_starter), R.drawable.disc_starter_day5,
                    getResources().getString(R.string.help_starter_duration),0);
            slides[4] = null;
            slides[5] = null;
            slides[6] = null;
            slides[7] = null;

        } else if(mAppIntroToLaunch == BreadActivity.FRAGMENT_NEW_FEATURES) {

            // New-features list, six slides, each pairing one numbered feature string with an
            // image. Some images repeat across pairs of slides.
            slides[0] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.action_bar_new_features), R.drawable.launcher_icon_with_sparkles,
                    getResources().getString(R.string.new_features_list_1), 0);
            slides[1] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.action_bar_new_features), R.drawable.launcher_icon_with_sparkles,
                    getResources().getString(R.string.new_features_list_2),0);
            slides[2] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.action_bar_new_features), R.drawable.splash,
                    getResources().getString(R.string.new_features_list_3),0);
            slides[3] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.action_bar_new_features), R.drawable.splash,
                    getResources().getString(R.string.new_features_list_4),0);
            slides[4] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.action_bar_new_features), R.drawable.starter_day3,
                    getResources().getString(R.string.new_features_list_5),0);
            slides[5] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.action_bar_new_features), R.drawable.starter_day3,
                    getResources().getString(R.string.new_features_list_6),0);
            slides[6] = null;
            slides[7] = null;

        } else if((mAppIntroToLaunch == BreadActivity.FRAGMENT_LOCKED_FIRST)
                || (mAppIntroToLaunch == BreadActivity.FRAGMENT_LOCKED_SECOND)
                || (mAppIntroToLaunch == BreadActivity.FRAGMENT_LOCKED_SIXTH)
                || (mAppIntroToLaunch == BreadActivity.FRAGMENT_LOCKED_THIRD)
                || (mAppIntroToLaunch == BreadActivity.FRAGMENT_LOCKED_FOURTH)
                || (mAppIntroToLaunch == BreadActivity.FRAGMENT_LOCKED_FIFTH)
                ) { // 7 fragments

            // Any of the six locked values gives the same seven teaser slides. These are the only
            // slides built with 1 as the last argument; every other branch passes 0. A selector
            // value that matches no branch, such as an unhandled number, leaves all eight slots
            // null, so no slide is added.
            slides[0] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.dialogShowPurchaseFeature_title), R.drawable.bread_round_loaf,
                    getResources().getString(R.string.dialogShowPurchaseFeature_payTeaser), 1);
            slides[1] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.dialogShowPurchaseFeature_title), R.drawable.clap_dust_on_bread,
                    getResources().getString(R.string.dialogShowPurchaseFeature_home),1);
            slides[2] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.dialogShowPurchaseFeature_title), R.drawable.bread_loaf_man_towel,
                    getResources().getString(R.string.dialogShowPurchaseFeature_bread),1);
            slides[3] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.dialogShowPurchaseFeature_title), R.drawable.clap_dust_floor,
                    getResources().getString(R.string.dialogShowPurchaseFeature_ingredients),1);
            slides[4] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.dialogShowPurchaseFeature_title), R.drawable.bread_kneading_hands,
                    getResources().getString(R.string.dialogShowPurchaseFeature_starter),1);
            slides[5] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.dialogShowPurchaseFeature_title), R.drawable.bread_dust_over,
                    getResources().getString(R.string.dialogShowPurchaseFeature_protocol),1);
            slides[6] = IntroSlideFragment.newInstance(
                    getResources().getString(R.string.dialogShowPurchaseFeature_title), R.drawable.bread_dough_test,
                    getResources().getString(R.string.dialogShowPurchaseFeature_method),1);
            // Slot 7 is the one slot left null here, which matches the "7 fragments" note above.
            slides[7] = null;

        }

        /*
        add fragment to activity
         */
        if(slides[0] != null) addSlide(slides[0]);
        // Slides are added in index order, so slot order is the order the user pages through. Null
        // checks let each branch stop at its own count without a separate length.
        if(slides[1] != null) addSlide(slides[1]);
        if(slides[2] != null) addSlide(slides[2]);
        if(slides[3] != null) addSlide(slides[3]);
        if(slides[4] != null) addSlide(slides[4]);
        if(slides[5] != null) addSlide(slides[5]);
        if(slides[6] != null) addSlide(slides[6]);
        if(slides[7] != null) addSlide(slides[7]);

        /*
        AppIntro parameters
         */
        showSkipButton(true);
        // Gives the pager its own next and done controls, which lead to onDonePressed on the last
        // slide.
        setProgressButtonEnabled(true);

        // The same six-value test as the slide branch. It runs after the defaults so that it can
        // override them: showSkipButton(true) just above is undone here.
        if((mAppIntroToLaunch == BreadActivity.FRAGMENT_LOCKED_FIRST)
                || (mAppIntroToLaunch == BreadActivity.FRAGMENT_LOCKED_SECOND)
                || (mAppIntroToLaunch == BreadActivity.FRAGMENT_LOCKED_SIXTH)
                || (mAppIntroToLaunch == BreadActivity.FRAGMENT_LOCKED_THIRD)
                || (mAppIntroToLaunch == BreadActivity.FRAGMENT_LOCKED_FOURTH)
                || (mAppIntroToLaunch == BreadActivity.FRAGMENT_LOCKED_FIFTH)) {
            // Hiding Skip means the teaser can only be left through Done, or through a result for
            // request code 5001.
            showSkipButton(false);
            // Done keeps its handler, onDonePressed, so this cancel label still returns purchaseOK
            // false.
            setDoneText(getApplicationContext().getResources().getString(R.string.dialogShowPurchaseFeature_cancel));
        }

        // The first color is for the selected page dot and the second for the others. The
        // remaining calls reuse the dark primary color for Skip, Done and the next arrow.
        setIndicatorColor(
                getApplicationContext().getResources().getColor(R.color.app_color_BASIC_PrimaryDark),
                getApplicationContext().getResources().getColor(R.color.app_color_BASIC_Primary));
        setColorSkipButton(
                getApplicationContext().getResources().getColor(R.color.app_color_BASIC_PrimaryDark));
        setColorDoneText(
                getApplicationContext().getResources().getColor(R.color.app_color_BASIC_PrimaryDark));
        setNextArrowColor(
                getApplicationContext().getResources().getColor(R.color.app_color_BASIC_PrimaryDark));
    }

    /**
     * Reached only when Skip is visible, which rules out the locked teaser.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Delegating keeps the Skip result identical to the Done result: RESULT_OK with purchaseOK
        // false.
        finishWithoutPurchase();
    }

    /**
     * Mirrors finishWithoutPurchase but logs its own message. On the help tours "done" just means
     * the last slide was read, not a refusal of purchase.
     */
    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        AppLogger.log(logPrefix + "Activity - onDonePressed - Purchased not requested", 200);
        Intent i = new Intent();
        // The caller reads "purchaseOK" rather than the result code, because every path here
        // reports RESULT_OK.
        i.putExtra("purchaseOK", false);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Adds nothing to the parent's behavior. It is a hook for reacting to page changes.
     */
    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    /**
     * Public, so code outside the skip path can end the activity with the same no-purchase result.
     */
    public void finishWithoutPurchase(){
        AppLogger.log(logPrefix + "Activity - FinishMyAppActivity - Purchased not requested", 200);
        Intent i = new Intent();
        i.putExtra("purchaseOK", false);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Closes the activity after any child result, whatever its request or result code. Only
     * request code 5001 changes the result sent back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.log(logPrefix + "Activity - onActivityResult - requestCode = " + requestCode, 200);

        // 5001: request code of the purchase flow
        if (requestCode == 5001) {
            // Neither resultCode nor data is checked. For request code 5001, returning to this
            // activity alone yields purchaseOK true.
            AppLogger.log(logPrefix + "Activity - onActivityResult - requestCode = PURCHASE_TO_LAUNCH ", 200);
            // For other request codes no result is set here, so the caller gets whatever setResult
            // stored last. If nothing was stored, it gets the activity default, RESULT_CANCELED
            // with no data.
            Intent i = new Intent();
            i.putExtra("purchaseOK", true);
            setResult(RESULT_OK, i);
        }
        // Called outside the if, so this activity never stays open after a child activity returns.
        finish();
    }


}
