/*
 * Lets the user pick a number as a sum of preset values, using a row of major buttons and a row of
 * minor buttons built from lists handed in before the view exists. onCreateView preselects the
 * buttons whose value fits once into the starting value, major list first and then the minor list
 * from its end. updateTotal then turns the checked buttons into the current value and its display
 * text for the unit. onButtonClicked unchecks the other buttons in the sender's row, and OK hands
 * the value to the target fragment through the activity's intent.
 */
package com.support.android.designlibdemo.widgets;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.TextView;

import com.support.android.designlibdemo.core.units.UnitsHelper;
import com.tost.gilles.frenchbreadrecipemaker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NumberPickerDialogFragment extends DialogFragment implements  DialogInterface.OnClickListener{
    /**
     * Static and set by newInstance, so a later newInstance call replaces them for any picker
     * whose view is built afterwards.
     */
    public static String title = "";
    public static String unit = "";
    public static int decimalPlaces = 0;

    /**
     * Supplied through setMajorValues and setMinorValues before the view is created; when
     * majorValues is null no buttons are built and the total becomes 0.
     */
    List<Double> majorValues = null;
    ArrayList<StateButton> majorButtons = null;
    List<Double> minorValues = null;
    ArrayList<StateButton> minorButtons = null;
    List<Double> auxValues= null;
    ArrayList<StateButton> auxButtons = null;

    /**
     * value starts as the initial number and shrinks while buttons are preselected, then
     * updateTotal overwrites it with the sum of the checked buttons; OK sends this value.
     */
    double total = 0;
    double value = 1000;

    /**
     * The value travels as a float under the key "weight" whatever the unit, so double precision
     * is lost; the other three arguments go into the static fields.
     */
    public static NumberPickerDialogFragment newInstance(double value, String dialogTitle, String dialogUnit, final int unitNumberDecimals)
    {
        title = dialogTitle;
        unit = dialogUnit;
        decimalPlaces = unitNumberDecimals;
        NumberPickerDialogFragment frag = new NumberPickerDialogFragment();
        Bundle args = new Bundle();
        args.putFloat("weight", (float)value);
        frag.setArguments(args);
        return frag;
    }


    TextView valueTextView =null;
    TextView okView = null ;
    TextView cancelView = null ;
    TextView titleView = null ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // request a window without the title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View view = getActivity().getLayoutInflater().inflate(R.layout.pick_number_dialog_fragment, container, false);

        okView = (TextView) view.findViewById(R.id.textViewOk);
        cancelView = (TextView) view.findViewById(R.id.textViewCancel);
        titleView = (TextView) view.findViewById(R.id.textView_picker_title);
        bindCancelButton();
        bindOkButton();

        valueTextView = (TextView)view.findViewById(R.id.textViewType);

        // Per-unit defaults, which getArguments() replaces below whenever arguments are set, as
        // newInstance does.
        if (unit == "weight") value = 1000;
        else if (unit == "temperature") value = 24;
        else if (unit == "time") value = 12;

        titleView.setText(title);

        if (getArguments() != null){
            value = getArguments().getFloat("weight");
            System.out.println("Picker init value = " + value);
        }

        GridLayout gridLayoutMajor = (GridLayout)view.findViewById(R.id.upper_grid_layout);
        gridLayoutMajor.setColumnCount(5);
        gridLayoutMajor.setRowCount(2);
        GridLayout gridLayoutMinor = (GridLayout)view.findViewById(R.id.lower_grid_layout);
        gridLayoutMinor.setColumnCount(5);
        gridLayoutMinor.setRowCount(2);

        // minorValues must also be set here, since its size is read, so both setters have to run
        // before the dialog is shown.
        if (majorValues != null)
        {
            majorButtons = new ArrayList<StateButton>(majorValues.size());
            minorButtons = new ArrayList<StateButton>(minorValues.size());
            int count = 0;
            int colPos = 0;
            int rowPos = 0;
            // Greedy preselection in list order: with majors 500, 1000, 1500 and value 1250, 500
            // gives 2.5 (truncated to 2, skipped), 1000 gives 1.25 (checked, value drops to 250)
            // and 1500 gives 0.17 (skipped).
            for (Double val: majorValues) {

                View buttonView = inflater.inflate(R.layout.pick_number_major_layout, gridLayoutMajor, false);
                final StateButton button = (StateButton) buttonView.findViewById(R.id.buttonInLayout);

                button.setValue(val, unit, decimalPlaces);

                button.isMajor = true;
                // Ids run from 0 over the majors and continue over the minors, so no two buttons
                // in the dialog share one.
                button.setId(count++);
                button.setGroup(this);
                button.setColors(R.color.app_color_maroon_1,R.color.app_white);
                // preselect the button whose value fits once into the remaining value; a value a
                // rounding error below it, as 1 ⅔ read back from the float, still holds it once
                int buttonMultiple = (int)( value / val + 1e-6);
                if (buttonMultiple == 1) {
                    button.setCheckState(true);
                    button.setState(1);
                    value -= val;
                }
                else {
                    button.setColor(false);
                    button.setState(0);
                }

                GridLayout.LayoutParams param =new GridLayout.LayoutParams();
                param.height = GridLayout.LayoutParams.WRAP_CONTENT;
                param.width = GridLayout.LayoutParams.WRAP_CONTENT;
                param.rightMargin = 5;
                param.topMargin = 5;
                param.setGravity(Gravity.CENTER);
                if (colPos >= 5)
                {colPos = 0; rowPos++;}
                else
                    colPos++;
                param.columnSpec = GridLayout.spec(colPos);
                param.rowSpec = GridLayout.spec(rowPos);

                majorButtons.add(button);
                gridLayoutMajor.addView(buttonView);
            }

            // Reversed in place on the same list object the caller passed to setMinorValues, so
            // minors are tried from the last entry back. With minors 0, 100, 200 and 250
            // remaining, 200 is checked (50 left), 100 gives 0.5 and is skipped, and 0 becomes
            // nullButton.
            Collections.reverse(minorValues);
            colPos = 0;
            rowPos = 0;
            StateButton nullButton = null;
            boolean minorActive = false;
            for (Double val: minorValues) {

                View buttonView = inflater.inflate(R.layout.pick_number_minor_layout, gridLayoutMinor, false);
                final StateButton button = (StateButton) buttonView.findViewById(R.id.buttonInLayout);
                button.setValue(val, unit, decimalPlaces);

                button.setId(count++);
                button.isMajor = false;
                button.setGroup(this);
                button.setColors(R.color.app_color_yellow_2, R.color.app_white);

                // A zero-valued button is never preselected by division but kept as nullButton.
                // Several minors can be preselected if each still fits once into what remains.
                if (button.getValue() != 0){
                    int buttonMultiple = (int) (value / val + 1e-6);
                    if (buttonMultiple == 1) {
                        button.setCheckState(true);
                        button.setState(1);
                        value -= val;
                        minorActive = true;
                    } else {
                        button.setColor(false);
                        button.setState(0);
                    }
                }
                else {
                    nullButton = button;

                    button.setColor(false);
                    button.setState(0);
                }

                GridLayout.LayoutParams param =new GridLayout.LayoutParams();
                param.height = GridLayout.LayoutParams.WRAP_CONTENT;
                param.width = GridLayout.LayoutParams.WRAP_CONTENT;
                param.rightMargin = 5;
                param.topMargin = 5;
                param.setGravity(Gravity.CENTER);
                if (colPos >= 5)
                {colPos = 0; rowPos++;}
                else
                    colPos++;
                param.columnSpec = GridLayout.spec(colPos);
                param.rowSpec = GridLayout.spec(rowPos);
                minorButtons.add(button);
                gridLayoutMinor.addView(buttonView);
            }

            // no minor value selected: check the zero button
            if (!minorActive)
            {
                // Relies on minorValues holding a 0 entry, because nullButton is only assigned by
                // a zero-valued minor.
                nullButton.setCheckState(true);
                nullButton.setState(1);
            }

            // Restores the caller's list to its original order after the in-place reverse above.
            Collections.reverse(minorValues);

        }
        // Replaces value with the sum of the checked buttons, so a start value they cannot express
        // is snapped: 1250 with 1000 and 200 checked becomes 1200.
        updateTotal();
        return view;
    }

    /**
     * Makes each row single-choice by unchecking every other button in the sender's row whose
     * value differs; a button with the same value as the sender is left as is. The total is not
     * recomputed here.
     */
    public void onButtonClicked(StateButton sender)
    {
        if (isMajorButton(sender))
        {
            for (StateButton button:majorButtons)
            {
                if (button.getValue() != sender.getValue())
                {
                    button.setCheckState(false);
                    button.setState(0);
                }
            }
        }
        else {
            for (StateButton button:minorButtons)
            {
                if (button.getValue() != sender.getValue())
                {
                    button.setCheckState(false);
                    button.setState(0);
                }
            }
        }
    }

    /**
     * Keeps the list itself, not a copy.
     */
    public void setMajorValues(List<Double> values)
    {
        majorValues =  values;
    }

    public void bindCancelButton()
    {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling the target fragment, so the caller gets no result.
                dismiss();
            }
        });
    }

    public void bindOkButton()
    {
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = getActivity().getIntent();
                // The extra is written onto the activity's own intent, which then goes out as the
                // result data with code 0; a target fragment must have been set.
                i.putExtra("value", value);
                getTargetFragment().onActivityResult(getTargetRequestCode(), 0, i);
                dismiss();
            }
        });
    }


    /**
     * Sums the checked buttons of both rows and stores the sum in value. It then shows the sum for
     * the unit: weight with decimalPlaces, temperature and time through UnitsHelper, and batch as
     * a truncated integer (3.7 shows 3). Any other unit leaves the text unchanged.
     */
    public void updateTotal()
    {
        total = 0;
        if (majorButtons != null) {
            for (StateButton button : majorButtons) {
                if (button.isChecked())
                    total += button.getValue();
            }
        }
        if (minorButtons != null) {
            for (StateButton button : minorButtons) {
                if (button.isChecked())
                    total += button.getValue();
            }
        }

        value = total;

        if (unit == "weight")
        {
            System.out.println("Picker displayed value = " + UnitsHelper.formatWeightDisplay(total, decimalPlaces));
            valueTextView.setText(UnitsHelper.formatWeightDisplay(total, decimalPlaces));
        }

        else if (unit == "temperature")
            valueTextView.setText(UnitsHelper.formatTemperature(total));

        else if (unit == "time")
            valueTextView.setText(UnitsHelper.formatDurationLocalized(total));

        else if (unit == "batch")
            valueTextView.setText(Integer.toString((int)total));

    }


    /**
     * Keeps the list itself; onCreateView reverses it in place and back again.
     */
    public void setMinorValues(List<Double> values)
    {
        minorValues =  values;
    }

    public boolean isMajorButton(StateButton button)
    {
        boolean result = false;
        for (StateButton btn :majorButtons){
            // A button counts as major only when its isMajor flag is set and a major button
            // has the same value. Requires majorButtons to be built.
            if (btn.getValue() == button.getValue() && button.isMajor ){
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Required by DialogInterface.OnClickListener; the buttons use View click listeners instead.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
