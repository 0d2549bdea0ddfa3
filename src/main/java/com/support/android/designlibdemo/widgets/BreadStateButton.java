/*
 * A toggle button that acts as one choice in a group. Checking it sets state to 1, styles its
 * title view and background, replays an appear animation and notifies a StateButtonListener both
 * before and after the change. Once state is 1, user toggles are reverted, so only a caller using
 * setState can release it. setContent must run before any styling, because both background methods
 * use the drawable it stores.
 */
package com.support.android.designlibdemo.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.support.android.designlibdemo.utils.DebugLog;
import com.tost.gilles.frenchbreadrecipemaker.R;

public class BreadStateButton extends ToggleButton implements CompoundButton.OnCheckedChangeListener {
    public static int offsetStart = -10;
    public static int offsetEnd = -10;
    public static int offsetFinal = -20;
    public static int pressedOffset = 0;
    Animation appearAnimation;
    /**
     * 1 while this button is the selected one, 0 otherwise; onCheckedChanged reads it to refuse
     * unchecking.
     */
    int state = 0;
    String name = "";
    Drawable background = null;
    TextView titleView = null;
    StateButtonListener group = null;
    int selectedColor = 0;
    int unselectedColor = 0;

    public BreadStateButton(Context context) {
        super(context);

        setOnCheckedChangeListener(this);
        setColor(false);
    }

    public BreadStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnCheckedChangeListener(this);
        setColor(false);
    }

    public BreadStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnCheckedChangeListener(this);
        setColor(false);
    }

    /**
     * The checked look is full opacity, 255; the unchecked look uses 210.
     */
    public void applyCheckedBackground() {
        background.setAlpha(255);
        this.setBackground(background);
    }

    /**
     * Hides the button at once; delay ms later it plays the appear animation, if
     * loadAppearAnimation was called, and shows the button again. Handler() binds to the calling
     * thread's looper, so call this from the UI thread.
     */
    public void animateIn(int delay) {
        final BreadStateButton self = this;
        Handler handler = new Handler();
        this.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((appearAnimation != null) && (self != null)) {
                    self.startAnimation(appearAnimation);
                }
                self.setVisibility(View.VISIBLE);
            }
        }, delay);
    }

    /**
     * Takes color resource IDs and resolves them once; until this is called both colors are 0.
     */
    public void setColorResources(int unselectedColorId, int selectedColorId) {
        selectedColor = getResources().getColor(selectedColorId);
        unselectedColor = getResources().getColor(unselectedColorId);
    }

    public void setContent(String title, Drawable back) {

        if (titleView != null) {
            titleView.setText(title);
        }
        // Empty on and off texts stop the toggle from drawing its own label, since the title lives
        // in the separate title view.
        setTextOff("");
        setTextOn("");
        // mutate gives this button its own drawable state, so the alpha changes do not reach other
        // views that share the same drawable.
        background = back.mutate();
    }

    public void applyUncheckedBackground() {
        background.setAlpha(210);
        this.setBackground(background);
    }

    public void loadAppearAnimation() {
        this.appearAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anime_appear_zoom_rotate_picker);
        this.appearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });

    }

    public void setImageSize(int size) {
    }

    public String getName() {
        return name;
    }

    public void setTextview(TextView textview) {
        this.titleView = textview;
    }

    public int getState() {
        return state;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        DebugLog.log("TypePickerItem - onCheckedChanged (" + button.getId() + ") = " + isChecked, 200);

        // A button already selected reverts any toggle: setCheckState re-checks it with the
        // listener detached, so the group is not told.
        if (state == 1) {
            setCheckState(true);
            return;
        }

        // Called before state changes, so the listener still sees the old state; onCompoundChecked
        // below comes after it.
        if (group != null) {
            group.onBreadStateChanged(this);
        }

        if (isChecked == true) {
            state = 1;
            setColor(true);
            // Replays the appear animation 10 ms later on each new check.
            animateIn(10);
        } else {
            state = 0;
            setColor(false);
        }

        if (group != null) {
            group.onCompoundChecked(button);
        }

        // setColor already applied the background when a title view is set; this repeats it for
        // buttons without one. Only a newly checked button asks the group to refresh values.
        if (isChecked == true) {
            applyCheckedBackground();
            if (group != null) {
                group.refreshValues();
            }
        } else {
            applyUncheckedBackground();
        }

    }

    // This is used to refresh the state of already activated buttons
    public void setCheckState(boolean newstate) {

        DebugLog.log("BreadStateButton - setCheckState = " + newstate, 200);
        // Detaching the listener keeps this programmatic change from running onCheckedChanged,
        // which would notify the group again.
        setOnCheckedChangeListener(null);
        setChecked(newstate);
        setOnCheckedChangeListener(this);

        setColor(newstate);

        if (newstate) {
            applyCheckedBackground();
            DebugLog.log("BreadStateButton - setCheckState OK", 200);
        } else {
            this.applyUncheckedBackground();
        }

    }

    /**
     * Does nothing without a title view, not even the background change.
     */
    public void setColor(boolean isChecked) {
        if (titleView != null) {
            if (isChecked == true) {
                titleView.setTextColor(selectedColor);
                titleView.setTypeface(null, Typeface.BOLD);
                applyCheckedBackground();
            } else {
                titleView.setTextColor(unselectedColor);
                titleView.setTypeface(null, Typeface.NORMAL);
                applyUncheckedBackground();
            }
        }
    }

    public void setGroup(StateButtonListener group) {
        this.group = group;
    }

    /**
     * Changes only the flag, with no restyling or checking; pair it with setCheckState to keep
     * both in step.
     */
    public void setState(int newstate) {
        state = newstate;
    }
}
