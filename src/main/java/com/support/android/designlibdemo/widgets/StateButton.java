/*
 * A toggle button carrying a number, used as one choice in a NumberPickerDialogFragment. setValue
 * formats the number by kind for its label, and checking it tells the dialog which button was
 * clicked and then has it update its total. Text color marks selection. As with the other state
 * buttons, state 1 keeps it checked until setState changes it.
 */
package com.support.android.designlibdemo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.support.android.designlibdemo.core.units.UnitsHelper;

public class StateButton extends ToggleButton implements CompoundButton.OnCheckedChangeListener {
    int state = 0;
    /**
     * Kept unformatted for getValue; only the label is formatted.
     */
    double value = 0;
    NumberPickerDialogFragment group = null;
    int selectedColor = 0;
    int unselectedColor = 0;
    public boolean isMajor = false;
    
    public StateButton(Context context) {
        super(context);

        setOnCheckedChangeListener(this);
        setColor(false);
    }
    
    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnCheckedChangeListener(this);
        setColor(false);
    }
    
    public StateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnCheckedChangeListener(this);
        setColor(false);
    }
 
    /**
     * Text, on-text and off-text get the same string so the label does not change when toggled.
     * batch truncates, so 3.7 shows as 3; any other format falls back to Double.toString, so 2.5
     * shows as 2.5.
     */
    public void setValue(double newValue, String format, int unit) {
        String formattedValue;
        if (format == "weight") {
            formattedValue = UnitsHelper.formatWeightDisplay(newValue, unit);
        } else if (format == "temperature") {
            formattedValue = UnitsHelper.formatTemperature(newValue);
        } else if (format == "time") {
            formattedValue = UnitsHelper.formatWholeNumber(newValue);
        } else if (format == "batch") {
            formattedValue = Integer.toString((int) newValue);      
        } else {
            formattedValue = Double.toString(newValue);
        }
        setText(formattedValue);
        setTextOff(formattedValue);
        setTextOn(formattedValue);
        
        value = newValue;
    }
    
    /**
     * Resolves resource IDs once; until this is called both colors are 0.
     */
    public void setColors(int unselectedColorId, int selectedColorId) {
        selectedColor = getResources().getColor(selectedColorId);
        unselectedColor = getResources().getColor(unselectedColorId);
    }

    public int getState() {
        return state;
    }
    
    public double getValue() {
        return value;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        // A selected button reverts any toggle by re-checking itself with the listener detached.
        if (state == 1) {
            setCheckState(true);
            return;
        }
        
        // onButtonClicked runs before state changes and updateTotal after, so the total sees the
        // new state.
        if (group != null) {
            group.onButtonClicked(this);
        }

        if (isChecked == true) {
            state = 1;
            setColor(true);
        } else {
            state = 0;
            setColor(false);
        }

        if (group != null) {
            group.updateTotal();
        }
        
        
    }
    
    // This is used to refresh the state of already activated buttons
    public void setCheckState(boolean newstate) {

        // Detaching the listener keeps this programmatic change from notifying the dialog.
        setOnCheckedChangeListener(null);
        setChecked(newstate);
        setOnCheckedChangeListener(this);
        
        setColor(newstate);
    }

    public void setColor(boolean isChecked) {
        setTextColor((isChecked == true) ? selectedColor : unselectedColor);
    }
    
    public void setGroup(NumberPickerDialogFragment group) {
        this.group = group;
    }
    
    public void setState(int newstate) {
        state = newstate;
    }
}
