/*
 * Builds a single-choice grid of bread-type buttons for a picker dialog and tracks which one is
 * selected. Callers hand over the names, descriptions and icons with setValues and the target
 * views and context with setViews, then call createView, which inflates one button per name, sizes
 * it from the screen, uses its list position as its id and registers this object as its group. The
 * buttons call back through the StateButtonListener methods: onCompoundChecked records the chosen
 * index, onBreadStateChanged unchecks every other button, and refreshValues shows the matching
 * description and asks the dialog fragment to refresh its OK button. createView also overwrites
 * the shared dialog size in HomeFragment's static fields.
 */
package com.support.android.designlibdemo.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.TextView;

import com.support.android.designlibdemo.BreadActivity;
import com.support.android.designlibdemo.HomeFragment;
import com.support.android.designlibdemo.utils.DebugLog;
import com.tost.gilles.frenchbreadrecipemaker.R;

import java.util.ArrayList;
import java.util.List;

public class TypePickerItem implements StateButtonListener {

    /**
     * Names, descriptions and icons are read in parallel by the same index, so the icon array must
     * have at least as many entries as there are names.
     */
    List<String> names = null;
    List<String> descriptions = null;
    TypedArray icons = null;
    /**
     * Index into names of the chosen type; -1 means nothing is chosen, which makes refreshValues
     * fall back to the default description.
     */
    int selectedIndex = -1;

    ArrayList<TextView> nameViews = null;
    TextView descriptionView = null;
    TextView titleView = null;
    GridLayout gridLayout = null;
    int span = 1;

    /**
     * Filled only by createView, so selectButton, containsButton and onBreadStateChanged need
     * createView to have run with non-null names first.
     */
    ArrayList<BreadStateButton> buttons = null;
    Context context = null;

    CustoBreadPickerDialogFragment listener = null;

    //------------------------------------------------------------------
    //---- Constructor
    //------------------------------------------------------------------

    public TypePickerItem(int number, int span) {
        super();
        selectedIndex = number;
        this.span = span;
    }

    //------------------------------------------------------------------
    //---- Util Methods
    //------------------------------------------------------------------

    private int getOrientation() {
        // Needs the context from setViews, so setViews must come before createView.
        return context.getResources().getConfiguration().orientation;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Checks the button whose id matches and unchecks all others; since ids are list indices,
     * passing an index outside 0..size-1 leaves every button unchecked.
     */
    public void selectButton(int id) {
        boolean selected;
        for (BreadStateButton button : buttons) {
            if (button.getId() == id) {
                selected = true;
            } else {
                selected = false;
            }
            button.setCheckState(selected);
            button.setState(selected ? 1 : 0);
        }
    }

    public void createView(LayoutInflater inflater, GridLayout gridLayout, int startRow,
                           Activity activity) {

        gridLayout.setColumnCount(3);
        gridLayout.setRowCount(3);
        int elementRow = startRow;
        int elementCol = 0;
        ViewGroup.LayoutParams params = null;
        System.out.println("TypePickerItem - CreateView with listofNames = " + names);

        if (names != null) {
            buttons = new ArrayList<BreadStateButton>(names.size());
            nameViews = new ArrayList<TextView>(names.size());

            int rawGridHeight = 0;
            int rawMargin = 0;
            int rawHorizontalMargin = 0;

            // The dialog is taken as 85% of each screen dimension, e.g. a 1000x2000 portrait
            // screen gives globalWidth 850 and globalHeight 1700.
            HomeFragment.globalWidth = (int) (BasicBreadPickerDialogFragment.getScreenWidth(activity) * (0.85));
            HomeFragment.globalHeight = (int) (BasicBreadPickerDialogFragment.getScreenHeight(activity) * ((0.85)));

            if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                rawGridHeight = HomeFragment.globalHeight / 8;
                rawMargin = (int) (HomeFragment.globalWidth / 140.0);
                rawHorizontalMargin = (int) (HomeFragment.globalHeight / 25.0);
            } else {
                // Portrait with those numbers: button size 850/3.9 = 217, vertical margin 1700/60
                // = 28 and horizontal margin 850/90 = 9 after truncation to int.
                rawGridHeight = (int) (HomeFragment.globalWidth / 3.9);
                rawMargin = (int) (HomeFragment.globalHeight / 60.0);
                rawHorizontalMargin = (int) (HomeFragment.globalWidth / 90.0);
            }


            System.out.println("Dialog Basic Grid Screen globalDialogHeight = " + HomeFragment.globalHeight);
            System.out.println("Dialog Basic Grid Screen globalDialogWidth = " + HomeFragment.globalWidth);
            System.out.println("Dialog Basic Grid Raw Height for Picture =" + rawGridHeight);
            System.out.println("Dialog Basic Grid Raw Vertical Margin for GridLayout=" + rawMargin);
            System.out.println("Dialog Basic Grid Raw Horizontal Margin for GridLayout=" + rawHorizontalMargin);

            // The raw pixel sizes are scaled by the activity-wide screen ratio and truncated
            // again, so a ratio of 1.0 keeps them unchanged.
            int gridHeight = (int) (rawGridHeight * BreadActivity.screenRatio);
            int margin = (int) (rawMargin * BreadActivity.screenRatio);
            int horizontalMargin = (int) (rawHorizontalMargin * BreadActivity.screenRatio);

            System.out.println("Dialog Basic Grid Ratio = " + BreadActivity.screenRatio);
            System.out.println("Dialog Basic Grid Height for Picture =" + gridHeight);
            System.out.println("Dialog Basic Grid Vertical Margin for GridLayout=" + margin);
            System.out.println("Dialog Basic Grid Horizontal Margin for GridLayout=" + horizontalMargin);

            int index = 0;
            int currentCount = 0;
            for (String number : names) {
                // Inflated without attaching, so the layout params taken below are GridLayout
                // params that can be adjusted before addView.
                View layout = inflater.inflate(R.layout.pick_type_layout, gridLayout, false);

                BreadStateButton button = (BreadStateButton) layout.findViewById(R.id.buttonInLayoutBread);
                TextView textView = (TextView) layout.findViewById(R.id.textViewTypeName);
                nameViews.add(textView);
                GridLayout.LayoutParams pictureLayoutParams = (GridLayout.LayoutParams) layout.getLayoutParams();

                params = button.getLayoutParams();
                // Width is set equal to height so each button is square.
                params.height = gridHeight;
                params.width = params.height;
                button.setLayoutParams(params);

                pictureLayoutParams.setMargins(horizontalMargin, margin, horizontalMargin, 0);
                layout.setLayoutParams(pictureLayoutParams);

                button.setTextview(textView);
                button.setContent(number, icons.getDrawable(index));
                // The id is the button's position in names; onCompoundChecked, selectButton and
                // containsButton all rely on that id mapping back to the list index.
                button.setId(index);
                button.setGroup(this);
                button.setColorResources(R.color._app_grey2, R.color.app_color_BASIC_Primary);

                // Every button starts unchecked and only the one at selectedIndex is turned on, so
                // at most one is checked after building.
                button.setCheckState(false);

                System.out.println("TypePickerItem State for ROW = " + elementRow + " / Index = " + index + " / SelectedIndex =" + selectedIndex);

                if (index == selectedIndex) {
                    System.out.println("TypePickerItem State selection for ROW = " + elementRow + " / SelectedIndex OK = " + selectedIndex);
                    button.setCheckState(true);
                    button.setState(1);
                } else {
                    button.setColor(false);
                    button.setState(0);
                }

                GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams();
                gridParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
                gridParams.width = GridLayout.LayoutParams.WRAP_CONTENT;
                gridParams.leftMargin = 8;
                gridParams.topMargin = 8;
                gridParams.setGravity(Gravity.CENTER);

                button.loadAppearAnimation();
                currentCount++;
                if (currentCount >= 3)
                    currentCount = 0;

                // The column wraps to the next row only after it has already reached 3
                if (elementCol >= 3) {
                    elementCol = 0;
                    elementRow++;
                } else {
                    elementCol++;
                }

                gridParams.columnSpec = GridLayout.spec(elementCol);
                gridParams.rowSpec = GridLayout.spec(elementRow);

                buttons.add(button);
                gridLayout.addView(layout);
                index++;
            }
            System.out.println("Dialog Custo Grid Height for Picture =" + params.height);
            System.out.println("Dialog Custo Grid Vertical Margin for GridLayout=" + margin);
            System.out.println("Dialog Custo Grid Horizontal Margin for GridLayout=" + horizontalMargin);
        }
    }

    @Override
    public void onCompoundChecked(CompoundButton buttonView) {
        // Works because createView gave each button its list index as id, so this becomes an index
        // into names and descriptions.
        selectedIndex = buttonView.getId();
        DebugLog.log("TypePickerItem - setSelectedtype = " + selectedIndex, 200);
    }

    public void setViews(TextView description, TextView title, Context ctx, GridLayout grid) {
        this.descriptionView = description;
        this.titleView = title;
        this.context = ctx;
        this.gridLayout = grid;
    }

    @Override
    public void onBreadStateChanged(BreadStateButton changedButton) {
        // Only buttons built into this grid trigger the reset, which keeps the selection exclusive
        // within this group.
        if (containsButton(changedButton)) {

            for (BreadStateButton button : buttons) {
                // Compares ids rather than references, so the changed button itself keeps its
                // state while all others go to unchecked and state 0.
                if (button.getId() != changedButton.getId()) {
                    button.setCheckState(false);
                    button.setState(0);
                }
            }
        }
    }

    public void setListener(CustoBreadPickerDialogFragment listenerFragment) {
        this.listener = listenerFragment;
    }


    public void setValues(List<String> listOfNames, List<String> listOfDescriptions, TypedArray listOfIcons) {
        this.names = listOfNames;
        this.icons = listOfIcons;
        this.descriptions = listOfDescriptions;

        System.out.println("TypePickerItem - setListOfValues: listOfNames = " + this.names);

    }


    @Override
    public void refreshValues() {
        String description;
        // A selected index picks the matching entry from descriptions; with nothing selected (-1)
        // the default description string is used instead.
        if (descriptionView != null && selectedIndex >= 0) {
            description = descriptions.get(selectedIndex);
        } else {
            description = context.getResources().getString(R.string.custo_bread_picker_default_description);
        }

        // The description text is parsed as HTML, so markup in the description strings is
        // rendered.
        descriptionView.setText(Html.fromHtml(description), TextView.BufferType.SPANNABLE);

        // Lets the owning dialog update its OK button after the selection changes; with no
        // listener set this step is skipped.
        if (listener != null) {
            listener.refreshOkButton();
        }
        int color = context.getResources().getColor(R.color.app_very_light_grey);
        gridLayout.setBackgroundColor(color);
    }

    /**
     * Matches by id, not by identity, so any button whose id equals one of this grid's indices
     * counts as a member.
     */
    public boolean containsButton(BreadStateButton button) {
        for (BreadStateButton member : buttons) {
            if (member.getId() == button.getId()) {
                return true;
            }
        }
        return false;
    }
}
