/*
 * Shows a dialog with three picker grids, each choosing one item from its own names, descriptions
 * and images array resources, and returns all three indices once every grid has a choice. Three
 * TypePickerItem objects own the grids. setListOfValues loads their data, onCreateView gives them
 * views and registers this fragment as their listener, and updateDisplay refreshes them and the OK
 * label. Resource IDs, context and saved indices live in static fields, and the ID arrays also go
 * into the saved state. An OK tap with all three chosen replays the OK animation, and its end
 * sends the indices to the target fragment.
 */
package com.support.android.designlibdemo.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.TextView;

import com.support.android.designlibdemo.utils.DebugLog;
import com.tost.gilles.frenchbreadrecipemaker.R;

import java.util.Arrays;
import java.util.List;

public class CustoBreadPickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    // FIELDS
    // Context is required by onCreateView to inflate items...
    public static int savedIndexOne = -1;
    /**
     * The saved indices are static and -1 means none. They are written on OK and in onSaveInstanceState(), and read
     * back in onViewStateRestored() to reselect the buttons.
     */
    public static int savedIndexTwo = -1;
    public static int savedIndexThree = -1;
    /**
     * Array resource IDs for each picker, with positions 0 to 2 standing for pickers one to three.
     * They are static and are also written to the bundle in onSaveInstanceState. They start as
     * three zeros, so they must hold real IDs before the first onCreateView.
     */
    public static int [] nameIds = new int[3];
    public static int [] descriptionIds = new int[3];
    public static int [] imageIds = new int[3];
    /**
     * Used by setListOfValues to reach resources. newInstance sets it, and onCreateView after the
     * process was ended.
     */
    public static Context context = null;

    /**
     * Built by initAnimation. Its end listener is where the result is delivered.
     */
    Animation textAnimation = null ;

    // UI Items
    TextView spareTextViewOne = null;
    TextView okTextView = null;
    TextView cancelTextView = null;
    TextView spareTextViewTwo = null;
    TextView pickerOneTextView = null;
    TextView pickerOneTextView2 = null;
    TextView pickerTwoTextView = null;
    TextView pickerThreeTextView = null;
    TextView descriptionTextView = null;
    GridLayout lowerGrid = null;

    int spareValue = 0;

    // The various other boolean is used to decide if animation should be triggered or not
    Boolean okAnimated = false;
    /**
     * Set by an OK tap made while all three are picked, and the end listener acts only while it is
     * true. okAnimated above limits the readiness animation to one run per instance.
     */
    Boolean okClicked = false;

    int dialogWidth = 0;
    int dialogHeight = 0;

    TypePickerItem pickerOne;
    TypePickerItem pickerTwo;
    TypePickerItem pickerThree;

    /**
     * The three pickers are created here so they exist before setListOfValues or onCreateView
     * reach them. The second argument numbers them 1 to 3.
     */
    public CustoBreadPickerDialogFragment() {

        DebugLog.log("Custo Bread Picker fragment - CustoBreadPickerDialogFragment", 200);

        pickerOne = new TypePickerItem(-1, 1);
        pickerTwo = new TypePickerItem(-1, 2);
        pickerThree = new TypePickerItem(-1, 3);
    }

    /**
     * Puts the three initial indices in the arguments under "indexOne", "indexTwo" and
     * "indexThree", and keeps the context statically for setListOfValues.
     */
    public static CustoBreadPickerDialogFragment newInstance(int valueIndexOne, int valueIndexTwo, int valueIndexThree, Context newContext) {
        CustoBreadPickerDialogFragment dialogCustoBreadPicker = new CustoBreadPickerDialogFragment();
        CustoBreadPickerDialogFragment.context = newContext;
        Bundle args = new Bundle();
        args.putInt("indexOne",valueIndexOne);
        args.putInt("indexTwo",valueIndexTwo);
        args.putInt("indexThree",valueIndexThree);

        DebugLog.log("Custo Bread Picker fragment - CustoBreadPickerDialogFragment", 200);
        dialogCustoBreadPicker.setArguments(args);
        return dialogCustoBreadPicker;
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation ;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        DebugLog.log("Custo Bread Picker fragment - OnViewCreated: ", 200);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = getActivity().getLayoutInflater().inflate(R.layout.custo_bread_picker_dialog_fragment, parent, false);

        okTextView = (TextView) view.findViewById(R.id.textViewOk);
        cancelTextView = (TextView) view.findViewById(R.id.textViewCancel);
        lowerGrid = (GridLayout) view.findViewById(R.id.lower_grid_layout);
        descriptionTextView = (TextView) view.findViewById(R.id.textSwitcher);

        // Same rule as the basic picker: a pixel dimension cut to 70% in landscape, so 40 px
        // becomes 28 px.
        float newSize = getResources().getDimension(R.dimen.picker_text_switcher_size);

        System.out.println("Dialog Custo SwitchTextSize (raw) =" + newSize);

        if (this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
            newSize *= 0.7;

        System.out.println("Dialog Custo SwitchTextSize (final) =" + newSize);

        descriptionTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        descriptionTextView.setBackgroundColor(getResources().getColor(R.color.app_very_light_grey));
        descriptionTextView.setTextColor(getResources().getColor(R.color.app_color_BASIC_Primary));

        // Initialize the ID of the resources containing data to display/select
        // Once it is set, this can be used later again in the fragment to keep data/
        // A dialog recreated after its process was ended takes them back from its saved state.
        if (savedInstanceState != null) {
            CustoBreadPickerDialogFragment.context = getContext();
            CustoBreadPickerDialogFragment.nameIds = savedInstanceState.getIntArray("nameIds");
            CustoBreadPickerDialogFragment.descriptionIds = savedInstanceState.getIntArray("descriptionIds");
            CustoBreadPickerDialogFragment.imageIds = savedInstanceState.getIntArray("imageIds");
        }
        // getIntArray returns null for a missing key, so a bundle without the arrays skips the
        // reload. Otherwise each array must hold three real array resource IDs.
        if (CustoBreadPickerDialogFragment.nameIds != null &&
            CustoBreadPickerDialogFragment.descriptionIds != null &&
            CustoBreadPickerDialogFragment.imageIds != null) {

            DebugLog.log("Custo Bread Picker fragment - onCreateView (namesID not empty)", 200);
            this.setListOfValues(CustoBreadPickerDialogFragment.nameIds,
                                 CustoBreadPickerDialogFragment.descriptionIds,
                                 CustoBreadPickerDialogFragment.imageIds);
        }


        DebugLog.log("Custo Bread Picker fragment - pickerOne.setTextWidget: ", 200);
        // All three pickers share the one description panel and the lower grid found above.
        pickerOne.setViews(descriptionTextView, pickerOneTextView2, getContext(), lowerGrid);
        pickerTwo.setViews(descriptionTextView, pickerTwoTextView, getContext(), lowerGrid);
        pickerThree.setViews(descriptionTextView, pickerThreeTextView, getContext(), lowerGrid);

        // The animation and click listeners are set up only after the views are found, because
        // both listeners and animateView use okTextView.
        initAnimation();

        bindCancelButton();
        bindOkButton();


        if (getArguments() != null) {
            DebugLog.log("Custo Bread Picker fragment - getArguments() != null ", 200);
        }



        GridLayout buttonLayoutOne = (GridLayout) view.findViewById(R.id.grid_one);
        GridLayout buttonLayoutTwo = (GridLayout) view.findViewById(R.id.grid_two);
        GridLayout buttonLayoutThree = (GridLayout) view.findViewById(R.id.grid_three);

        DebugLog.log("Custo Bread Picker fragment - createView", 200);
        // Each picker builds its buttons into its own grid, and the third argument numbers the
        // pickers 0 to 2.
        pickerOne.createView(inflater, buttonLayoutOne, 0, getActivity());
        pickerTwo.createView(inflater, buttonLayoutTwo, 1, getActivity());
        pickerThree.createView(inflater, buttonLayoutThree, 2, getActivity());


        pickerOne.setListener(CustoBreadPickerDialogFragment.this);
        pickerTwo.setListener(CustoBreadPickerDialogFragment.this);
        pickerThree.setListener(CustoBreadPickerDialogFragment.this);


        // Runs once the pickers have both data and views, so their displays and the OK label
        // reflect any current choice.
        this.updateDisplay();

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Unlike the basic picker's version, this leaves the label as it is until the delay ends, so
     * callers hide it first. After time milliseconds the animation starts on text and text becomes
     * visible, but only if initAnimation has run.
     */
    public void animateView (TextView text, int time) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                if (textAnimation != null && text != null) {
                    text.startAnimation(textAnimation);
                    text.setVisibility(View.VISIBLE);
                }
            }
        }, time);
    }

    /**
     * Each argument array needs at least three IDs. The entry at each position feeds the picker
     * chosen by the switch, with 0 reaching pickerOne through default. It uses the static context,
     * so newInstance or a restored onCreateView must have set that first.
     */
    public void setListOfValues (int listOfNamesID[], int listOfDescID[], int listOfImageID[]) {

        CustoBreadPickerDialogFragment.nameIds = listOfNamesID;
        CustoBreadPickerDialogFragment.descriptionIds = listOfDescID;
        CustoBreadPickerDialogFragment.imageIds = listOfImageID;

        // Load the list of choice strings
        List listOfNames = null;
        TypePickerItem pickerItem = null;

        for (int index = 0; index <= 2; index++) {
            listOfNames = Arrays.asList(context.getResources().getStringArray(listOfNamesID[index]));
            List listOfDescriptions = Arrays.asList(context.getResources().getStringArray(listOfDescID[index]));
            // Load the types into a TypedArray instead
            TypedArray images = context.getResources().obtainTypedArray(listOfImageID[index]);

            switch (index) {
                case 1:
                    pickerItem = pickerTwo;
                    break;

                case 2:
                    pickerItem = pickerThree;
                    break;

                default:
                    pickerItem = pickerOne;
                    break;
            }

            pickerItem.setValues(listOfNames, listOfDescriptions, images);
        }

        System.out.println("Custo Bread Picker fragment - setListOfValues (Three): listOfNames = " + listOfNames);
    }

    // **** DIALOG FRAGMENT INTERFACE ****

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }


    public void bindCancelButton () {
        cancelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // I use dismiss instead as I clicked Cancel
                CustoBreadPickerDialogFragment.this.dismiss();
            }
        });

    }

    public void bindOkButton () {
        okTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The indices are copied to the statics at tap time, so a later restore in onViewStateRestored()
                // reselects them.
                if (CustoBreadPickerDialogFragment.this.isAllSelected()) {
                    CustoBreadPickerDialogFragment.savedIndexOne = CustoBreadPickerDialogFragment.this.pickerOne.getSelectedIndex();
                    CustoBreadPickerDialogFragment.savedIndexTwo = CustoBreadPickerDialogFragment.this.pickerTwo.getSelectedIndex();
                    CustoBreadPickerDialogFragment.savedIndexThree = CustoBreadPickerDialogFragment.this.pickerThree.getSelectedIndex();

                    // Make invisible first, and re-animate
                    okTextView.setVisibility(View.INVISIBLE);
                    // Hiding the label first makes the animation play as a fresh appearance. Its
                    // end listener then sees okClicked and delivers the result.
                    CustoBreadPickerDialogFragment.this.animateView(okTextView, 0);
                    okClicked = true;
                }
            }
        });
    }

    /**
     * Refreshes pickers two, three, then one. It then styles OK as active once all three have a
     * choice, and animates the label only the first time that happens.
     */
    public void updateDisplay () {

        DebugLog.log("Custo Bread Picker fragment - updateDisplay: ", 200);

        this.pickerTwo.refreshValues();
        this.pickerThree.refreshValues();
        this.pickerOne.refreshValues();

        if (this.isAllSelected()) {
            okTextView.setTextColor(getResources().getColor(R.color.app_black));
            okTextView.setTypeface(null, Typeface.BOLD);
            if (!okAnimated) {
                // Make invisible first, and re-animate
                okTextView.setVisibility(View.INVISIBLE);
                this.animateView(okTextView, 0);
                okAnimated = true;
            }
        }

    }

    /**
     * The OK-label half of updateDisplay, without refreshing the pickers.
     */
    public void refreshOkButton () {
        if (this.isAllSelected()) {
            okTextView.setTextColor(getResources().getColor(R.color.app_black));
            okTextView.setTypeface(null, Typeface.BOLD);
            if (!okAnimated) {
                // Make invisible first, and re-animate
                okTextView.setVisibility(View.INVISIBLE);
                this.animateView(okTextView, 0);
                okAnimated = true;
            }
        }
    }

    /**
     * True only when each picker reports an index of 0 or more; a negative index from any one of
     * them means not ready.
     */
    public boolean isAllSelected() {
        return (this.pickerOne.getSelectedIndex() >= 0
                && this.pickerTwo.getSelectedIndex() >= 0
                && this.pickerThree.getSelectedIndex() >= 0);
    }


    /**
     * Loads the OK animation that animateView plays. It is reloaded on each onCreateView.
     */
    public void initAnimation () {
        // (re)-initialize animation for the next appearance
        textAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anime_appear_zoom_rotate_picker);

        textAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                // Only an OK tap leads past this check. The three indices become "valueOne",
                // "valueTwo" and "valueThree" extras on the activity's own intent. That intent
                // goes to the target fragment with result code 0 before the dialog is dismissed,
                // so the caller must have set a target fragment.
                if (okClicked) {
                    okClicked = false;
                    Intent intent = getActivity().getIntent();

                    intent.putExtra("valueOne", pickerOne.getSelectedIndex());
                    intent.putExtra("valueTwo", pickerTwo.getSelectedIndex());
                    intent.putExtra("valueThree", pickerThree.getSelectedIndex());

                    // Hand the result back to the target fragment, then dismiss
                    CustoBreadPickerDialogFragment.this.getTargetFragment().onActivityResult(CustoBreadPickerDialogFragment.this.getTargetRequestCode(), 0, intent);
                    CustoBreadPickerDialogFragment.this.dismiss();
                }
            }

        });
    }


    // *** VARIOUS ANDROID FUNCTION CALLBACKs ***

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Copied to the statics so that onViewStateRestored() can reselect them after recreation.
        CustoBreadPickerDialogFragment.savedIndexOne = this.pickerOne.getSelectedIndex();
        CustoBreadPickerDialogFragment.savedIndexTwo = this.pickerTwo.getSelectedIndex();
        CustoBreadPickerDialogFragment.savedIndexThree = this.pickerThree.getSelectedIndex();
        // The ID arrays are stored under the keys onCreateView reads back, so a dialog rebuilt
        // after its process ended can reload its lists.
        outState.putIntArray("nameIds", CustoBreadPickerDialogFragment.nameIds);
        outState.putIntArray("descriptionIds", CustoBreadPickerDialogFragment.descriptionIds);
        outState.putIntArray("imageIds", CustoBreadPickerDialogFragment.imageIds);

        DebugLog.log("Custo Bread Picker fragment - onSaveInstanceState", 200);
    }


    /**
     * Same sizing as the basic picker through its static screen helpers. Landscape takes 55% by
     * 90% and portrait 85% by 85%, so 1080 x 1920 gives 918 x 1632.
     */
    @Override
    public void onStart() {

        super.onStart();

        // Set the dialog size
        final Dialog dialog = getDialog();

        if (dialog != null) {

            if (this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                dialogWidth = (int) (BasicBreadPickerDialogFragment.getScreenWidth(getActivity()) * 0.55);
                dialogHeight = (int) (BasicBreadPickerDialogFragment.getScreenHeight(getActivity()) * 0.9);
            }
            else {
                dialogWidth = (int) (BasicBreadPickerDialogFragment.getScreenWidth(getActivity()) * 0.85);
                dialogHeight = (int) (BasicBreadPickerDialogFragment.getScreenHeight(getActivity()) * 0.85);
            }
            dialog.getWindow().setLayout(dialogWidth, dialogHeight);
        }
    }


    /**
     * Runs after onCreateView, so the pickers already have buttons when the static saved indices
     * are reselected, and updateDisplay then refreshes everything. With no saved state nothing is
     * reselected.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            DebugLog.log("Custo Bread Picker fragment - onViewStateRestored => types OK", 200);
            pickerOne.selectButton(savedIndexOne);
            pickerTwo.selectButton(savedIndexTwo);
            pickerThree.selectButton(savedIndexThree);
            this.updateDisplay();
        }
        else
            DebugLog.log("Custo Bread Picker fragment - onViewStateRestored => NULL", 200);

    }
}
