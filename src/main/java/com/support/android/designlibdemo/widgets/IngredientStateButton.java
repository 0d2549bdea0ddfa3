/*
 * A toggle button for choosing an ingredient. Checking it sets state to 1, styles its title and
 * weight text views, swaps two marker images, fades its own background and notifies a
 * PickerListener before and after the change. The background comes from the view itself at
 * construction, while text views and images arrive later through setters. Both marker images must
 * be set before any state is applied, as both apply methods use them.
 */
package com.support.android.designlibdemo.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

public class IngredientStateButton extends ToggleButton implements CompoundButton.OnCheckedChangeListener {
    Animation appearAnimation;
    /**
     * 1 while this ingredient is selected, 0 otherwise; onCheckedChanged reads it to refuse
     * unchecking.
     */
    int state = 0;
    String name = "";
    Drawable background = null;
    ImageView checkedImage = null;
    ImageView uncheckedImage = null;
    TextView titleView = null;
    TextView weightView = null;
    PickerListener group = null;
    int selectedColor = 0;
    int unselectedColor = 0;
    
    public IngredientStateButton(Context context) {
        super(context);

        setOnCheckedChangeListener(this);
        // The text views are still null here, so this does nothing; background and the marker
        // images are not set yet either (setup sets background).
        setColor(false);
        setup(context);

        
    }
    
    public IngredientStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnCheckedChangeListener(this);
        setColor(false);
        setup(context);

        
    }
    
    public IngredientStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnCheckedChangeListener(this);
        setColor(false);
        setup(context);

        
    }
    
    private void setup(Context context) {
        // The states change the alpha of this button's own background
        background = getBackground().mutate();
    }
    
    /**
     * Checked look: opaque background, with the checked marker shown in place of the unchecked
     * one.
     */
    public void applyCheckedState( ) {
        background.setAlpha(255);
        this.setBackground(background);
        checkedImage.setVisibility(View.VISIBLE);
        uncheckedImage.setVisibility(View.INVISIBLE);
    }
    
    public void animateIn(int delay) {
        final IngredientStateButton self = this;
        // Handler() binds to the calling thread's looper, so call this from the UI thread.
        Handler handler = new Handler();
        // Hidden at once. After delay ms, the posted runnable starts the appear animation when one
        // is set, and shows the button.
        this.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ( (appearAnimation != null) && (self != null) ) {
                    self.startAnimation(appearAnimation);
                }
                self.setVisibility(View.VISIBLE);
            }
        }, delay);
        
    }
    
    /**
     * Unchecked look: background alpha 210 of 255, with the unchecked marker shown instead.
     */
    public void applyUncheckedState( ) {
        background.setAlpha(210);
        this.setBackground(background);
        checkedImage.setVisibility(View.INVISIBLE);
        uncheckedImage.setVisibility(View.VISIBLE);
    }
    
    public String getName() {
        return name;
    }
    
    public void setTextviewTitle(TextView textview) {
        this.titleView = textview;
    }
    
    public void setTextviewWeight(TextView textview) {
        this.weightView = textview;
    }
    
    public int getState() {
        return state;
    }

    public void setImageViewStatusChecked(ImageView imageView) {
        this.checkedImage = imageView;       
    }

    public void setImageViewStatusNotChecked(ImageView imageView) {
        this.uncheckedImage = imageView;   
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // A selected ingredient reverts any toggle by re-checking itself with the listener
        // detached.
        if (state == 1) {
            setCheckState(true);
            return;
        }
        // Called before state changes, so the listener still sees the old state.
        if (group != null) {
            group.onIngredientSelected(this);
        }

        if (isChecked == true) {
            state = 1;
            setColor(true);
            animateIn(10);
        } else {
            state = 0;
            setColor(false);
        }


        // Called after the new state and styling are in place.
        if (group != null) {
            group.onButtonChecked(button);
        }
        
        // Only a newly checked button asks the group to reset.
        if (isChecked == true) {
           applyCheckedState();
           if (group != null) {
               group.onReset();
           }
        } else {
            applyUncheckedState();
        }
    
    }
    
    public void setCheckState(boolean newstate) {

        // Detaching the listener keeps this programmatic change from running onCheckedChanged and
        // notifying the group.
        setOnCheckedChangeListener(null);
        setChecked(newstate);
        setOnCheckedChangeListener(this);
        
        setColor(newstate);
        
        if (newstate) {
            this.applyCheckedState();
        } else {
            this.applyUncheckedState();
        }

    }
    
    /**
     * With both text views set, the background and markers are applied twice, once per view; with
     * neither, nothing changes.
     */
    public void setColor(boolean isChecked) {
        if (titleView != null) {
            if (isChecked == true) {
                titleView.setTextColor(selectedColor);
                titleView.setTypeface(null, Typeface.BOLD);
                applyCheckedState();
            } else {
                titleView.setTextColor(unselectedColor);
                titleView.setTypeface(null, Typeface.NORMAL);
                applyUncheckedState();
            }
        }   
        if (weightView != null) {
            if (isChecked == true) {
                weightView.setTextColor(selectedColor);
                weightView.setTypeface(null, Typeface.BOLD);
                applyCheckedState();
            } else {
                weightView.setTextColor(unselectedColor);
                weightView.setTypeface(null, Typeface.NORMAL);
                applyUncheckedState();
            }
        }   
    }
    
    public void setGroup(PickerListener group) {
        this.group = group;
    }
    
    /**
     * Changes only the flag, with no restyling or checking; pair it with setCheckState.
     */
    public void setState(int newstate) {
        state = newstate;
    }
}
