/*
 * Shows a dialog that lists the current configuration values read from UserConfig, for debugging.
 * onCreateView styles the window, wires two buttons and calls fillDebugData. fillDebugData feeds a
 * fixed, ordered list of keys and section titles to appendLine, which reads each key's value
 * according to its name prefix, formats it and adds it to debugText. The finished text goes into
 * one scrolling TextView. Both buttons notify the target fragment, set the static debugMode that
 * SnackbarHelper checks, and dismiss the dialog, while onStart sizes the window to 90% of the
 * screen.
 */
package com.support.android.designlibdemo.widgets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.support.android.designlibdemo.settings.UserConfig;
import com.support.android.designlibdemo.core.units.UnitsHelper;
import com.tost.gilles.frenchbreadrecipemaker.R;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class DebugDialogFragment extends DialogFragment implements  DialogInterface.OnClickListener{

    /**
     * At most three fraction digits and no minimum integer digit, so 0.5 prints as ".5" and
     * 12.3456 as "12.346".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat(".###");

    String debugText = "";
    /**
     * Empty until the first appendLine, so the text starts without a blank line; after that every
     * entry is prefixed with a newline.
     */
    String lineSeparator = "";
    /**
     * Applied to value lines only; section headers are not indented.
     */
    String indent = "   ";

    /**
     * Static, so it is shared by every instance and outlives the dialog: the active-debug button
     * sets it to 1 and OK sets it to 0, and SnackbarHelper.showWarningIfDebug shows warnings only
     * while it is above 0.
     */
    public static int debugMode = 0;

    Boolean debugEnabled = true;
    TextView debugTextView =null;
    TextView okView = null ;
    TextView activeDebugView = null ;

    int dialogWidth = 0;
    int dialogHeight = 0;

    /**
     * Stores the mode in the arguments under "type"; the static debugMode field is left unchanged
     * here.
     */
    public static DebugDialogFragment newInstance(int debugMode)
    {
        DebugDialogFragment frag = new DebugDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", debugMode);
        frag.setArguments(args);
        return frag;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // request a window without the title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window is styled before the layout is inflated, and the transparent background
        // removes the default dialog backdrop so only the inflated layout is drawn.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View view = getActivity().getLayoutInflater().inflate(R.layout.ingredients_debug_dialog, container, false);

        okView = (TextView) view.findViewById(R.id.textViewOk);
        activeDebugView = (TextView) view.findViewById(R.id.textViewActiveDebug);
        debugTextView = (TextView)view.findViewById(R.id.text_debug);
        // Lets this TextView scroll by itself when the debug text is taller than the view.
        debugTextView.setMovementMethod(new ScrollingMovementMethod());
        bindOkButton();
        bindActiveDebugButton();

        // Runs after debugTextView is looked up, because fillDebugData writes the finished text
        // into it.
        fillDebugData();

        return view;
    }

    /**
     * Passes each key to appendLine in list order. The final separator assignment only matters for
     * an empty list, where no appendLine ran; later entries still start on a new line.
     */
    public void appendLines(List<String> data)
    {
        for (String item:data){
            appendLine(item);
        }
        lineSeparator = "\n";
    }

    public void bindOkButton()
    {
        okView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = getActivity().getIntent();
                // Passes the activity's intent unchanged with result code 0; a target fragment
                // must have been set by the caller, since getTargetFragment() is otherwise null.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 0, i);
                // Turns debug warnings off for SnackbarHelper.showWarningIfDebug.
                debugMode = 0;
                dismiss();
            }
        });
    }

    public void bindActiveDebugButton()
    {
        activeDebugView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = getActivity().getIntent();
                getTargetFragment().onActivityResult(getTargetRequestCode(), 0, i);
                // Turns debug warnings on, because any debugMode above 0 lets showWarningIfDebug
                // show them.
                debugMode = 1;
                dismiss();
            }
        });
    }

    /**
     * The order of the calls is the order of the output. A key listed under several sections, such
     * as INT_FERMENTATION_TEMPERATURE, is read and printed again each time. The view gets its text
     * once, at the end.
     */
    public void fillDebugData()
    {

        appendLine("BREAD & DOUGH");
        appendLine("INT_AMBIENT_TEMPERATURE");
        appendLine("INT_FERMENTATION_TEMPERATURE");
        appendLine("INT_BREAD_WEIGHT");
        appendLine("INT_DOUGH_WEIGHT");
        appendLine("INT_DOUGH_TEMPERATURE");
        appendLine("D_TIMING_TOTAL_RECIPE");

        appendLine("FLOUR");
        appendLine("INT_FLOUR_WEIGHT");
        appendLine("INT_FLOUR_ROUNDED_WEIGHT_TO_ADD");

        appendLine("YEAST");
        appendLine("INT_YEAST_TYPE");
        appendLine("D_YEAST_TYPE_RATIO");
        appendLine("D_YEAST_PERCENT");
        appendLine("D_YEAST_WEIGHT");

        appendLine("WATER");
        appendLine("INT_WATER_TEMPERATURE");
        appendLine("INT_HYDRATION_PERCENT");
        appendLine("INT_WATER_WEIGHT_TO_ADD");
        appendLine("INT_WATER_WEIGHT");

        appendLine("FERMENT");
        appendLine("INT_FERMENTATION_TEMPERATURE");
        appendLine("INT_FERMENT_TEMPERATURE");
        appendLine("INT_FERMENT_TYPE");
        appendLine("INT_FERMENT_PERCENT");
        appendLine("D_FERMENT_HYDRATION_PERCENT");
        appendLine("INT_FERMENT_FLOUR");
        appendLine("INT_FERMENT_WATER");
        appendLine("INT_FERMENT_WEIGHT");
        appendLine("D_FERMENT_YEAST_WEIGHT");

        appendLine("D_FERMENT_FERMENTATION_TIME");

        appendLine("TEMPERATURE COMPUTATION");
        appendLines(Arrays.asList("INT_AMBIENT_TEMPERATURE","INT_FERMENTATION_TEMPERATURE",
                "INT_FERMENT_WEIGHT", "INT_DOUGH_TEMPERATURE","INT_DOUGH_WEIGHT",
                "INT_WATER_TEMPERATURE","INT_WATER_WEIGHT_TO_ADD" ));

        appendLine("TIMING COMPUTATION");
        appendLines(Arrays.asList( "D_TIMING_BULK_FERMENTATION","D_TIMING_FINAL_PROOF", "D_TIMING_TOTAL_RECIPE" ));

        appendLine("SALT");
        appendLine("D_SALT_PERCENT");
        appendLine("D_SALT_WEIGHT");

        appendLine("DEBUG");
        appendLine("S_CHECK_WEIGHT");
        appendLine("S_COLLECT_BUGS");

        appendLine("SAVING SLOTS (require Saving action)");
        appendLine("S_SAVE_SLOT_1");

        appendLine("SHARED STRING (require sharing action)");
        appendLine("S_SHARE_MSG_BREAD_RECIPE");

        appendLine("TIMING & PERFORMANCE");
        appendLine("S_BREAD_COMPUTATION_TIME");

        appendLine("END OF DEBUG DATA");

        debugTextView.setText(debugText);
    }

    // the key prefix tells the setting type (INT_, D_TIMI, D_, B_, S_); any other text is a section header
    public void appendLine(String item)
    {
        // Each test checks characters one by one, and an empty item throws at charAt(0). For
        // example, "INT_FLOUR_WEIGHT" adds an indented "INT_FLOUR_WEIGHT = " followed by the
        // stored int.
        if (item.charAt(0) == 'I' && item.charAt(1) == 'N' && item.charAt(2) == 'T' && item.charAt(3) == '_'){
            int intSetting = UserConfig.getInstance().getInt(item);
            debugText +=  lineSeparator + indent + item + " = " + intSetting;
        }
        else if (item.charAt(0) == 'D' && item.charAt(1) == '_' && item.charAt(2) == 'T' && item.charAt(3) == 'I'
                && item.charAt(4) == 'M' && item.charAt(5) == 'I') {
            // This branch must come before the plain D_ test below, which would also catch
            // D_TIMING_ keys. That order makes D_TIMING_TOTAL_RECIPE show as a duration through
            // UnitsHelper.formatDurationHours instead of as a bare decimal.
            double doubleSetting = UserConfig.getInstance().getDouble(item);
            debugText +=  lineSeparator  + indent + item + " = " + UnitsHelper.formatDurationHours(doubleSetting);
        }
        else if (item.charAt(0) == 'D' && item.charAt(1) == '_'){
            double doubleSetting = UserConfig.getInstance().getDouble(item);
            // For example, a stored 0.5 appears as "D_SALT_PERCENT = .5".
            debugText +=  lineSeparator + indent + item + " = " + decimalFormat.format(doubleSetting);
        }
        else if (item.charAt(0) == 'B' && item.charAt(1) == '_'){
            boolean boolSetting = UserConfig.getInstance().getBoolean(item);
            debugText += lineSeparator + indent + item + " = " + boolSetting;
        }
        else if (item.charAt(0) == 'S' && item.charAt(1) == '_'){
            String stringSetting = UserConfig.getInstance().getString(item);
            debugText += lineSeparator + indent + item + " = " + stringSetting;
        }
        else {
            // Headers get no indent and no config lookup, so "FLOUR" becomes "---------- FLOUR
            // ---------- ".
            debugText += lineSeparator + "---------- " + item + " ---------- ";
        }
        // Set after the first entry of any kind, so every later entry begins on a new line.
        lineSeparator = "\n";
    }




    /**
     * Sizes the dialog window to 90% of the screen in each direction. If getDialog() returns null, nothing
     * is resized.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null)
        {
            // The cast truncates: a 1081-pixel-wide screen gives (int) 972.9 = 972.
            dialogWidth = (int) ( BasicBreadPickerDialogFragment.getScreenWidth(getActivity()) * 0.9);
            dialogHeight = (int)( BasicBreadPickerDialogFragment.getScreenHeight(getActivity()) * 0.9);
            dialog.getWindow().setLayout( dialogWidth, dialogHeight);
            System.out.println("Dialog Basic ONSTART Width=" + dialogWidth);
        }
    }

    /**
     * Required by DialogInterface.OnClickListener; the buttons here use View click listeners
     * instead.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }




}
