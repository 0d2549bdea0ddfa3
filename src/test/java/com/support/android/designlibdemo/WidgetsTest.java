/*
 * Exercises three custom widgets, each built by hand rather than found in the app's layouts: an
 * ingredient toggle with its two status images, a column of bread-type buttons built from string
 * and image resources, and a number picker dialog that must preselect the buttons matching a
 * value. The started activity supplies only a context, resources, an inflater or a fragment
 * manager. Where a widget may change later or a dialog is shown, the test lets time pass through
 * RunningApp.idle before asserting, and the picker's checked buttons are gathered by walking its
 * whole view tree.
 */
package com.support.android.designlibdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.support.android.designlibdemo.core.units.UnitsHelper;
import com.support.android.designlibdemo.settings.UserConfig;
import com.support.android.designlibdemo.widgets.BreadStateButton;
import com.support.android.designlibdemo.widgets.IngredientStateButton;
import com.support.android.designlibdemo.widgets.NumberPickerDialogFragment;
import com.support.android.designlibdemo.widgets.StateButton;
import com.support.android.designlibdemo.widgets.TypePickerItem;
import com.tost.gilles.frenchbreadrecipemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    BreadActivity activity;

    @Before
    public void start() throws Exception {
        RunningApp.reset();
        activity = RunningApp.start();
    }

    @Test
    public void ingredientButtonShowsItsCheckedMarkAndComesBackIntoView() {
        IngredientStateButton button = new IngredientStateButton(activity);
        ImageView checked = new ImageView(activity);
        ImageView unchecked = new ImageView(activity);
        button.setImageViewStatusChecked(checked);
        button.setImageViewStatusNotChecked(unchecked);
        // One click on the new, unchecked button checks it, shows the checked image and hides the
        // other with INVISIBLE, not GONE.
        button.performClick();
        assertTrue(button.isChecked());
        assertEquals(View.VISIBLE, checked.getVisibility());
        assertEquals(View.INVISIBLE, unchecked.getVisibility());
        // The button's own visibility is asserted only after 100 ms, giving any delayed change
        // time to finish.
        RunningApp.idle(100);
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void typeColumnBuiltWithAPickShowsIt() {
        Resources resources = activity.getResources();
        TypePickerItem column = new TypePickerItem(1, 1);
        // Names, descriptions and images come from three parallel resource arrays; the images are
        // read with obtainTypedArray because they hold drawable references, not strings.
        column.setValues(Arrays.asList(resources.getStringArray(R.array.list_of_names_one)),
                Arrays.asList(resources.getStringArray(R.array.list_of_descriptions_one)),
                resources.obtainTypedArray(R.array.list_of_images_one));
        GridLayout grid = new GridLayout(activity);
        column.setViews(new TextView(activity), null, activity, grid);
        // createView fills the grid, and the buttons are then looked up by id, so buttons with ids
        // 0 and 1 must exist or isChecked fails on null.
        column.createView(activity.getLayoutInflater(), grid, 0, activity);
        assertTrue(((BreadStateButton) grid.findViewById(1)).isChecked());
        assertFalse(((BreadStateButton) grid.findViewById(0)).isChecked());
    }

    @Test
    public void numberPickerPreselectsTheButtonsOfAThirdsValue() {
        // the Bread tab's flour picker in cups: 1 ⅔ cups
        UserConfig.getInstance().setInt("WEIGHT_UNIT", 2);
        // 1 + 2 / 3.0 is about 1.667 because 2 / 3.0 divides in floating point; written as 2 / 3
        // it would be integer 0 and the value just 1.
        NumberPickerDialogFragment picker = NumberPickerDialogFragment.newInstance(1 + 2 / 3.0, "Flour", "weight", 0);
        // Each step array is copied into a new ArrayList, so the picker gets its own resizable
        // lists rather than fixed-size views over the arrays.
        picker.setMajorValues(new ArrayList<>(Arrays.asList(UnitsHelper.getWeightSteps(true, false, 0))));
        picker.setMinorValues(new ArrayList<>(Arrays.asList(UnitsHelper.getWeightSteps(false, false, 0))));
        // show commits a fragment transaction that does not run at once, so the 500 ms idle lets
        // the dialog create its view before getView is read.
        picker.show(activity.getSupportFragmentManager(), "pick_number");
        RunningApp.idle(500);
        List<Double> checked = new ArrayList<>();
        for (View view : RunningApp.findAll(picker.getView(), view -> view instanceof StateButton && ((StateButton) view).isChecked())) {
            checked.add(((StateButton) view).getValue());
        }
        // Only two buttons may be checked: the whole part 1.0 and the fraction 2/3, in that
        // traversal order, so the major button must come before the minor one.
        assertEquals(Arrays.asList(1.0, 2 / 3.0), checked);
    }
}
