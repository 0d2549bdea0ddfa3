/*
 * Shows a one-of-many picker dialog: a grid of up to nine image buttons built from string and
 * image array resources, with a description panel that follows the selection. Callers use
 * newInstance, then setListOfValues, which loads names, descriptions and images into static fields
 * that onCreateView reads to lay out the grid. Taps come back through onCompoundChecked and
 * onBreadStateChanged, which keep one button on and update the static selectedIndex. An OK tap
 * with a selection replays the OK animation, and its end listener calls finishSelection to hand
 * the index to the target fragment.
 */
package com.support.android.designlibdemo.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.support.android.designlibdemo.BreadActivity;
import com.support.android.designlibdemo.HomeFragment;
import com.support.android.designlibdemo.utils.DebugLog;
import com.tost.gilles.frenchbreadrecipemaker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasicBreadPickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, StateButtonListener {

    /**
     * Static, so every instance shares it. newInstance sets it and setListOfValues reads resources
     * through it, so newInstance must run first.
     */
    public static Context appContext = null;
    /**
     * Built by initAnimation. Its end listener is what triggers finishSelection, and animateView
     * does nothing until it exists.
     */
    Animation textAnimation;
    View rootView;


    // List of Items which the user can pick from
    int namesId = 0;
    int descriptionsId = 0;
    int imagesId = 0;
    /**
     * Static lists filled by setListOfValues and shared by all instances. The three are matched by
     * position, so entry i of names, descriptions and images all belong to the button at index i.
     */
    public static List<String> names;
    public static List<String> descriptions;
    public static TypedArray images;
    /**
     * Index of the chosen item, with -1 for none. It is static, so it outlives the instance.
     * onCreateView overwrites it from the "type" argument, and onCompoundChecked overwrites it
     * from a tapped button's ID.
     */
    public static int selectedIndex = -1;

    // *** VIEW MANIPULATION ***

    // Text boxes (TextView)
    ArrayList<TextView> textViews = null;
    // Breard State Button == replacement for RadioButton
    ArrayList<BreadStateButton> buttons = null;
    TextView spareTextViewOne = null;
    TextView okTextView = null;
    TextView cancelTextView = null;
    TextView spareTextViewTwo = null;
    TextView descriptionTextView = null;

    /**
     * One prebuilt slot per possible item, in grid order. Item i of names goes into the layout at
     * position i, so at most nine names can be shown.
     */
    Integer[] typeLayoutIds = {
            R.id.pick_type_layout_1,
            R.id.pick_type_layout_2,
            R.id.pick_type_layout_3,
            R.id.pick_type_layout_4,
            R.id.pick_type_layout_5,
            R.id.pick_type_layout_6,
            R.id.pick_type_layout_7,
            R.id.pick_type_layout_8,
            R.id.pick_type_layout_9
    };

    // The various other boolean is used to decide if animation should be triggered or not
    Boolean okAnimated = false;
    /**
     * Set only by an OK tap made while a selection exists. finishSelection acts only while it is
     * true and clears it, so the animation ending in any other case returns nothing.
     */
    Boolean okClicked = false;



    /**
     * Filled in onStart from the screen size and applied to the dialog window there.
     */
    int dialogWidth = 0;
    int dialogHeight = 0;


    /**
     * The initial selection goes into the arguments under "type", and onCreateView reads it back
     * into selectedIndex; pass -1 for no selection. The context is kept statically for
     * setListOfValues.
     */
    public static BasicBreadPickerDialogFragment newInstance(int valueIndex, Context context) {
        BasicBreadPickerDialogFragment dialogOneClickPicker = new BasicBreadPickerDialogFragment();
        BasicBreadPickerDialogFragment.appContext = context;

        Bundle args = new Bundle();
        args.putInt("type",valueIndex);
        dialogOneClickPicker.setArguments(args);

        return dialogOneClickPicker;
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation ;
    }

    /**
     * Size of the default display in pixels, read through the activity's window manager. It is
     * static so the other picker dialog reuses it for its own sizing.
     */
    public static int getScreenWidth(Activity context) {
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    public static int getScreenHeight(Activity context) {
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    /**
     * The window is configured before the view is returned, because a title feature can only be
     * requested before the dialog's content is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        DebugLog.log("Basic Bread Picker fragment - OnViewCreated: ", 200);

        // In case you have Title in the Dialog
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Animation for the DIALOG appearance
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;


        getDialog().getWindow().setGravity(Gravity.CENTER);


        View view = getActivity().getLayoutInflater().inflate(R.layout.basic_bread_picker_dialog_fragment, parent, false);

        okTextView = (TextView) view.findViewById(R.id.textViewOk);
        cancelTextView = (TextView) view.findViewById(R.id.textViewCancel);
        descriptionTextView = (TextView) view.findViewById(R.id.textSwitcher);

        // The size comes back from getDimension in pixels and shrinks to 70% in landscape, so 40
        // px becomes 28 px. setTextSize is given COMPLEX_UNIT_PX so the value is not scaled a
        // second time.
        float newSize = getResources().getDimension(R.dimen.picker_text_switcher_size);
        if (this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
            newSize *= 0.7;

        System.out.println("Dialog Basic SwitchTextSize (final) =" + newSize);

        descriptionTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        descriptionTextView.setBackgroundColor(getResources().getColor(R.color.app_very_light_grey));
        descriptionTextView.setTextColor(getResources().getColor(R.color.app_color_BASIC_Primary));



        // The animation and the OK and Cancel labels must exist before the listeners are bound.
        // okClicked is reset so a fresh view starts with no pending OK, and the "type" argument
        // then sets selectedIndex.
        initAnimation();

        bindCancelButton();
        bindOkButton();


        okClicked = false;

        // Retrieve the choice, if one was made
        if (getArguments() != null)
            selectedIndex = getArguments().getInt("type");

        ConstraintLayout layout = (ConstraintLayout) view.findViewById((R.id.constraintLayoutGrid));

        System.out.println("Dialog Basic onCreateView: listOfNames = " + names);

        // Without a prior setListOfValues the grid stays as inflated, and refreshValues shows only
        // the default description.
        if (names != null) {
            // Initialize the list of Buttons and TextBoxes
            buttons = new ArrayList<BreadStateButton>(names.size());
            textViews = new ArrayList<>(names.size());

            System.out.println("Basic Picker list of names = " + names);

            // This field will be used to easily compute the new screen size
            HomeFragment.globalWidth = (int)((double)this.getScreenWidth(getActivity()) *0.85);
            // Both shared HomeFragment fields take 85% of the screen: a 1080 x 1920 screen gives
            // 918 x 1632.
            HomeFragment.globalHeight = (int)((double)this.getScreenHeight(getActivity()) *0.85);


            // The height of the Grid cell (pictures will be resized based on this, as well as margins
            int cellHeightRaw = this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE ?
                    (int)((double)HomeFragment.globalHeight / 6.0) : (int)((double)HomeFragment.globalWidth / 3.7);
            // With 918 x 1632 in portrait, the cell height above is (int)(918 / 3.7) = 248, the
            // vertical margin is (int)(1632 / 40) = 40 and the horizontal margin is (int)(918 /
            // 90) = 10. In landscape the cell height is the height divided by 6 instead.
            int verticalMarginRaw = this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE ?
                    (int)((double)HomeFragment.globalWidth / 120.0) : (int)((double)HomeFragment.globalHeight / 40.0);
            int horizontalMarginRaw = this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE ?
                    (int)((double)HomeFragment.globalHeight / 15.0) : (int)((double)HomeFragment.globalWidth / 90.0);

            System.out.println("Dialog Basic Grid Screen globalDialogHeight = " + HomeFragment.globalHeight);
            System.out.println("Dialog Basic Grid Screen globalDialogWidth = " + HomeFragment.globalWidth);
            System.out.println("Dialog Basic Grid Raw Height for Picture =" + cellHeightRaw);
            System.out.println("Dialog Basic Grid Raw Vertical Margin for GridLayout=" + verticalMarginRaw);
            System.out.println("Dialog Basic Grid Raw Horizontal Margin for GridLayout=" + horizontalMarginRaw);

            // Each raw value is scaled by BreadActivity.screenRatio and truncated to whole pixels.
            int cellHeight = (int) (cellHeightRaw * BreadActivity.screenRatio);
            int verticalMargin = (int) (verticalMarginRaw * BreadActivity.screenRatio);
            int horizontalMargin = (int) (horizontalMarginRaw * BreadActivity.screenRatio);


            System.out.println("Dialog Basic Grid Ratio = " + BreadActivity.screenRatio);
            System.out.println("Dialog Basic Grid Height for Picture =" + cellHeight);
            System.out.println("Dialog Basic Grid Vertical Margin for GridLayout=" + verticalMargin);
            System.out.println("Dialog Basic Grid Horizontal Margin for GridLayout=" + horizontalMargin);

            int index = 0;
            int indexGridX = 0;
            int indexGridY = 0;

            // index walks names, the layout slots and the image array together. names must not
            // outnumber the nine slots, and images must hold a drawable at every index.
            for (String item : names) {

                // Creates ann activates the composite layout already defined in XML
                View currentWidgetLayout = view.findViewById(this.typeLayoutIds[index]);
                ConstraintLayout.LayoutParams params =
                        (ConstraintLayout.LayoutParams) currentWidgetLayout.getLayoutParams();

                // Finds dynamically the Compound button, as stored in the XML layout
                BreadStateButton button = (BreadStateButton) currentWidgetLayout.findViewById(R.id.buttonInLayoutBread);

                // Resize the picture dynamically to fit nicely in each Grid cell
                ViewGroup.LayoutParams buttonParams = button.getLayoutParams();
                // Buttons are square, with both sides taking the scaled cell height.
                buttonParams.height = cellHeight;
                buttonParams.width = buttonParams.height;
                button.setLayoutParams(buttonParams);

                // Finds dynamically the Text Box, as stored in the XML layout
                TextView textBox = (TextView) currentWidgetLayout.findViewById(R.id.textViewTypeName);

                textViews.add(textBox);

                button.setTextview(textBox);
                button.setContent(item, images.getDrawable(index));
                // The view ID is set to the list position. onCompoundChecked relies on this to
                // turn a tap into selectedIndex, and hasButton and onBreadStateChanged use it to
                // match buttons.
                button.setId(index);

                //Add listener
                button.setGroup(this);

                button.setColorResources(R.color._app_grey2, R.color.app_color_BASIC_Primary);
                // Every button is cleared first. Only the one at selectedIndex is then switched
                // on, with state 1 and the checked background; the rest get state 0 and the
                // unchecked colour.
                button.setCheckState(false);    // Re-initialize Button selection status

                // Then, re-activates default or selected selections (button and text)
                if (index == this.selectedIndex) {
                    button.setCheckState(true);
                    button.setState(1);
                    button.applyCheckedBackground();
                }
                else {
                    button.setColor(false);
                    button.setState(0);
                }

                button.loadAppearAnimation();

                // indexGridX cycles through 0, 1, 2, and indexGridY cycles through 0 to 3.
                indexGridX++;
                if (indexGridX >= 3) {
                    indexGridX = 0;
                }

                if (indexGridY++ >= 3) indexGridY = 0;


                buttons.add(button);

                System.out.println("Dialog Basic onCreateView => " + item + " (" + index + ")");

                index++;
            }
        }
        else
            System.out.println("Dialog Basic onCreateView Name = NULL");

        // Called once the buttons are in place, so the description and the OK label match the
        // initial selection.
        refreshValues();

        rootView = view;
        return view;
    }


    /**
     * Must follow newInstance, which sets appContext, and precede onCreateView, which builds the
     * grid from what is loaded here. The resource IDs are also kept in the instance fields.
     */
    public void setListOfValues (int listOfNamesID, int listOfDescID, int listOfImageID) {

        namesId = listOfNamesID;
        descriptionsId = listOfDescID;
        imagesId = listOfImageID;

        // Load the list of choice strings
        names = Arrays.asList(appContext.getResources().getStringArray(listOfNamesID));
        descriptions = Arrays.asList(appContext.getResources().getStringArray(listOfDescID));

        // For the Image: Need a TypedArray, and note that ID must be in the same order as the StringArrays
        // (which must be in the same order as well)
        // Note that TypedArray has no public constructor and is simply ordered as the StringArrays
        images = appContext.getResources().obtainTypedArray(listOfImageID);

        System.out.println("Dialog Basic setListOfValues: listOfNames = " + names);
    }

    // **** DIALOGFRAGMENT INTERFACE ****


    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * Only records the tapped button's ID, which is its list position, as the selection.
     * Unchecking the other buttons is left to onBreadStateChanged.
     */
    @Override
    public void onCompoundChecked(CompoundButton buttonView) {

        // We do not control the status of the button here, it is like a normal RadioButton!
        selectedIndex = buttonView.getId();

        System.out.println("One click picker selection = " + Integer.toString(selectedIndex));

    }

    /**
     * Hides the OK label at once. After time milliseconds it starts textAnimation on v and makes v
     * visible. With time 0 the start still waits for the next pass of the calling thread's message
     * queue. The delayed step does nothing if initAnimation has not run.
     */
    public void animateView (TextView v, int time) {

        Handler handler = new Handler();
        okTextView.setVisibility(View.INVISIBLE);

        handler.postDelayed(new Runnable() {
            public void run() {

                if (textAnimation != null && v != null) {
                    v.startAnimation(textAnimation);
                    v.setVisibility(View.VISIBLE);
                }
            }
        }, time);
    }

    /**
     * Gives the grid radio-button behaviour. When the changed button belongs to this dialog, every
     * other button is unchecked and set to state 0, and the changed one is left as it is.
     */
    @Override
    public void onBreadStateChanged(BreadStateButton selectedButton) {

        if (this.hasButton(selectedButton)) {

            for (BreadStateButton button : buttons) {
                if (button.getId() != selectedButton.getId())  {
                    button.setCheckState(false);
                    button.setState(0);
                }
            }
        }
    }


    /**
     * Cancel closes the dialog without handing any result back.
     */
    public void bindCancelButton () {
        cancelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // I use dismiss instead as I clicked Cancel
                BasicBreadPickerDialogFragment.this.dismiss();
            }
        });

    }

    /**
     * A tap with no selection does nothing. Otherwise the tap replays the OK animation and sets
     * okClicked, so the animation's end listener finishes the selection.
     */
    public void bindOkButton () {
        okTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedIndex >= 0) {

                    System.out.println(">>> Animate OK button on CLICK ");
                    animateView(okTextView, 0);
                    okClicked = true;
                }
            }
        });
    }

    /**
     * With a selection, this shows that item's description and a bold black OK. Otherwise it shows
     * the default help text with a grey OK, as it does while no list was given. descriptions must
     * have an entry at selectedIndex.
     */
    @Override
    public void refreshValues () {

        // The text is later parsed as HTML, so description strings may carry markup.
        String description = null;

        DebugLog.log("Basic Bread Picker fragment - updateDisplay: ", 200);

        System.out.println("One click picker selection = " + Integer.toString(selectedIndex));


        // If one selection exists
        if (descriptionTextView != null && selectedIndex >= 0 && names != null) {

            // Re-Animate Ok Button
            if (!okAnimated) {
                System.out.println(">>> Animate OK button on Update ");
                // The OK label animates only the first time a selection is shown, because
                // okAnimated stays true afterwards.
                animateView(okTextView, 0);
                okAnimated = true;
            }

            // Retrieve type name and description
            String name = names.get(selectedIndex);
            description = descriptions.get(selectedIndex);

            okTextView.setTextColor(getResources().getColor(R.color.app_black));
            okTextView.setTypeface(null, Typeface.BOLD);
        }
        // Else: just show the description of how it works
        else {
            // The grey label shows that OK is not usable yet; bindOkButton ignores taps while
            // selectedIndex is negative.
            description = getResources().getString(R.string.bread_picker_default_description);
            okTextView.setTextColor(getResources().getColor(R.color.app_color_BASIC_GreySeparator));
            Html.fromHtml(description);
        }

        System.out.println("One click picker Description = " + Integer.toString(selectedIndex) + " = " + description);


        // BufferType.SPANNABLE stores the parsed HTML as a Spannable, keeping its styling spans.
        descriptionTextView.setText(Html.fromHtml(description), TextView.BufferType.SPANNABLE);

    }

    /**
     * Loads a fresh animation on each call and wires its end to finishSelection. animateView
     * depends on it, so onCreateView calls it before binding the buttons.
     */
    public void initAnimation () {

        // (re)-initialize animation for the next appearance
        textAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anime_text_appear_zoom_rotate_picker);

        textAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                finishSelection ();
            }

        });
    }

    /**
     * Runs at every animation end but acts only after an OK tap. It writes selectedIndex as the
     * "value" extra into the hosting activity's own intent and dismisses. It then passes that
     * intent, the target request code and result code 0 to the target fragment, which must have
     * been set by whoever showed the dialog.
     */
    public void finishSelection () {

        if (okClicked) {
            System.out.println(">>> Animate Ended after click step 1 (before Calling Fragment)");
            // We are done, we can finally pick a type and do something with it!
            okClicked = false;
            Intent intent = getActivity().getIntent();

            intent.putExtra("value", selectedIndex);

            dismiss();

            // Hand the result back to the target fragment
            getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);
            System.out.println(">>> Animate Ended after click step 2 (dismiss) ");
        }
    }

    /**
     * Matches by view ID rather than by reference. It scans buttons in order, stops at the first
     * match, and returns false when no button has that ID.
     */
    public boolean hasButton (BreadStateButton newBreadButton) {

        boolean result = false;

        for (BreadStateButton button : buttons) {
            if (button.getId() == newBreadButton.getId()) {
                result = true;
                break;
            }
        }

        return result;
    }


    // *** VARIOUS ANDROID FUNCTION CALLBACKs ***

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saves nothing of its own. The selection survives only through the static selectedIndex
        // and the "type" argument, which onCreateView reads again.
        super.onSaveInstanceState(outState);

        DebugLog.log("Basic Bread Picker fragment - onSaveInstanceState", 200);
    }


    /**
     * The window size is set here, once the dialog exists. Landscape takes 55% by 90% of the
     * screen and portrait 85% by 85%: 1920 x 1080 gives 1056 x 972, and 1080 x 1920 gives 918 x
     * 1632.
     */
    @Override
    public void onStart() {

        super.onStart();


        // Set the dialog size
        final Dialog dialog = getDialog();

        if (dialog != null) {

            if (this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                dialogWidth = (int) (this.getScreenWidth(getActivity()) * 0.55);
                dialogHeight = (int) (this.getScreenHeight(getActivity()) * 0.9);
            }
            else {
                dialogWidth = (int) (this.getScreenWidth(getActivity()) * 0.85);
                dialogHeight = (int) (this.getScreenHeight(getActivity()) * 0.85);
            }
            dialog.getWindow().setLayout(dialogWidth, dialogHeight);
            System.out.println("Dialog Basic ONSTART Width=" + dialogWidth);
        }

    }

    /**
     * Only logs whether a saved state came back; no selection is reapplied here.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null)
            DebugLog.log("Basic Bread Picker fragment - onViewStateRestored => OK", 200);
        else
            DebugLog.log("Basic Bread Picker fragment - onViewStateRestored => NULL", 200);
    }
}
