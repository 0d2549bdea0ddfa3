/*
 * Exercises the Bread tab's controls under Robolectric and checks each one against UserConfig and
 * the shown text. It covers the seek bars and spinners, the number pickers and which figure drives
 * the computation, the bread type picker and its return after the process ends, the warning
 * colours and snackbars, and the help tour. Setup selects the Bread tab after RunningApp.reset and
 * start, so every test begins on the default recipe. Many figures follow from its 1.25 g of dough
 * per gram of bread, as 800 g giving 1000 g.
 */
package com.support.android.designlibdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.support.android.designlibdemo.settings.UserConfig;
import com.tost.gilles.frenchbreadrecipemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BreadFragmentTest {

    BreadActivity activity;

    @Before
    public void start() throws Exception {
        RunningApp.reset();
        activity = RunningApp.start();
        RunningApp.selectTab(activity, BreadActivity.BREAD_TAB_INDEX);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the colour actually applied to the view, which the warning test compares with a colour
     * resource.
     */
    private int color(int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void seekbarsChangeTheRecipe() {
        // bread weight = 100 + 25 g a step
        RunningApp.slide((SeekBar) activity.findViewById(R.id.seekBar_total_bread_weight), 16);
        // Step 16 gives 100 + 25 × 16 = 500 g of bread and 500 × 1.25 = 625 g of dough.
        assertEquals(500, UserConfig.getInstance().getInt("INT_BREAD_WEIGHT"));
        assertEquals("625g", text(R.id.textView_estimated_dough_weight));

        // hydration = 55 + 5 % a step
        RunningApp.slide((SeekBar) activity.findViewById(R.id.seekBar_hydration_percent), 5);
        // Five steps give 55 + 5 × 5 = 80 %.
        assertEquals(80, UserConfig.getInstance().getInt("INT_HYDRATION_PERCENT"));
        assertEquals("80 %", text(R.id.textView_hydration_percent));

        // ferment = 5 % a step, yeast = 0.25 % a step
        RunningApp.slide((SeekBar) activity.findViewById(R.id.seekBar_ferment_percent), 6);
        // Six steps give 6 × 5 = 30 % ferment, and four steps give 4 × 0.25 = 1.0 % yeast, shown
        // with one decimal.
        assertEquals(30, UserConfig.getInstance().getInt("INT_FERMENT_PERCENT"));
        RunningApp.slide((SeekBar) activity.findViewById(R.id.seekBar_yeast_percent), 4);
        assertEquals(1.0, UserConfig.getInstance().getDouble("D_YEAST_PERCENT"), 0);
        assertEquals("1.0 %", text(R.id.textView_bread_fragment_yeast_percent));
        assertTrue(text(R.id.textView_bakingTime).contains("hrs"));
    }

    @Test
    public void spinnersChangeFermentYeastAndTemperature() {
        ((Spinner) activity.findViewById(R.id.spinner_ferment_percent)).setSelection(2);
        // The test idles so the selection listener has stored its values before they are read.
        // Position 2 is the poolish: type 2 at hydration 1.0, with a subtitle that measures it
        // against the dough water.
        RunningApp.idle(1000);
        assertEquals(2, UserConfig.getInstance().getInt("INT_FERMENT_TYPE"));
        assertEquals(1.0, UserConfig.getInstance().getDouble("D_FERMENT_HYDRATION_PERCENT"), 0);
        assertEquals("Poolish, % of the dough water", text(R.id.textView_subtitle_preferment));

        ((Spinner) activity.findViewById(R.id.spinner_yeast_percent)).setSelection(2);
        RunningApp.idle(1000);
        // Yeast position 2 stores type 2 and a ratio of 0.33.
        assertEquals(2, UserConfig.getInstance().getInt("INT_YEAST_TYPE"));
        assertEquals(0.33, UserConfig.getInstance().getDouble("D_YEAST_TYPE_RATIO"), 0);

        String before = text(R.id.textView_bakingTime);
        ((Spinner) activity.findViewById(R.id.spinner_baking_time)).setSelection(3);
        RunningApp.idle(1000);
        // The spinner with id spinner_baking_time writes INT_FERMENTATION_TEMPERATURE, 5 for
        // position 3, and the total time must change with it.
        assertEquals(5, UserConfig.getInstance().getInt("INT_FERMENTATION_TEMPERATURE"));
        assertTrue(!before.equals(text(R.id.textView_bakingTime)));
    }

    @Test
    public void pickersDriveTheRecipeFromTheFigureEntered() {
        // computeMode records which entered figure the others are derived from: 100 after a bread
        // weight, 700 after a dough weight and 600 after a flour weight. Entering 1000 g of dough
        // gives back 1000 / 1.25 = 800 g of bread.
        RunningApp.tap(activity.findViewById(R.id.textView_total_bread_weight));
        RunningApp.pickNumber(activity, 600.0, 0.0);
        assertEquals(100, BreadFragment.computeMode);
        assertEquals("600g", text(R.id.textView_total_bread_weight));

        RunningApp.tap(activity.findViewById(R.id.textView_estimated_dough_weight));
        RunningApp.pickNumber(activity, 1000.0, 0.0);
        assertEquals(700, BreadFragment.computeMode);
        assertEquals("800g", text(R.id.textView_total_bread_weight));

        RunningApp.tap(activity.findViewById(R.id.textView_flour_weight));
        RunningApp.pickNumber(activity, 500.0, 0.0);
        assertEquals(600, BreadFragment.computeMode);
        assertEquals("500g", text(R.id.textView_flour_weight));

        // A hand-entered 20 + 6 = 26°C turns the label from (auto) to (manual).
        RunningApp.tap(activity.findViewById(R.id.textView_Ingredient_dough_temperature));
        RunningApp.pickNumber(activity, 20.0, 6.0);
        assertEquals(26, UserConfig.getInstance().getInt("INT_DOUGH_TEMPERATURE"));
        assertEquals("26°C", text(R.id.textView_Ingredient_dough_temperature));
        assertEquals("(manual)", text(R.id.textView_Ingredient_dough_temperature_auto_manual));

        // A pick of 0 + 3 batches also retitles the tab.
        RunningApp.tap(activity.findViewById(R.id.textView_bread_batch_number));
        RunningApp.pickNumber(activity, 0.0, 3.0);
        assertEquals("3", text(R.id.textView_bread_batch_number));
        assertEquals("Bread (x3)", RunningApp.tabs(activity).getTabAt(BreadActivity.BREAD_TAB_INDEX).getText().toString());
    }

    @Test
    public void doughWeightPickerSplitsTheFlourAsTheBreadWeightPickerDoes() {
        // 900 g of dough gives 900 / 1.25 = 720 g of bread, with 500 g of flour.
        RunningApp.tap(activity.findViewById(R.id.textView_estimated_dough_weight));
        RunningApp.pickNumber(activity, 900.0, 0.0);
        assertEquals("720g", text(R.id.textView_total_bread_weight));
        assertEquals("500g", text(R.id.textView_flour_weight));
    }

    @Test
    public void aBreadPickedAfterAFlourPickIsDrivenByItsBreadWeight() {
        // The flour pick leaves mode 600. Choosing the first bread type must return to mode 100,
        // so the new 500 g weight drives the dough at 500 × 1.25 = 625 g instead of the old flour
        // figure.
        RunningApp.tap(activity.findViewById(R.id.textView_flour_weight));
        RunningApp.pickNumber(activity, 500.0, 0.0);
        RunningApp.selectTab(activity, BreadActivity.HOME_TAB_INDEX);
        RunningApp.tap(activity.findViewById(R.id.imageButtonChoice1));
        android.support.v4.app.DialogFragment picker = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("pick_bread_type");
        // In the picker each type layout's picture button has its index as id, so findViewById(0)
        // is the first type.
        RunningApp.tap(picker.getView().findViewById(R.id.pick_type_layout_1).findViewById(0));
        RunningApp.tap(picker.getView().findViewById(R.id.textViewOk));
        assertEquals("500g", text(R.id.textView_total_bread_weight));
        assertEquals("625g", text(R.id.textView_estimated_dough_weight));
        assertEquals(100, BreadFragment.computeMode);
    }

    @Test
    public void totalTimeBarFollowsItsOwnScale() {
        // 1 hr and 30 min a step: 5 hrs 30 is step 9
        assertEquals("5 hrs 30", text(R.id.textView_bakingTime).trim());
        assertEquals(9, ((SeekBar) activity.findViewById(R.id.seekBar_baking_time)).getProgress());
    }

    @Test
    public void breadImageOpensTheBreadPicker() {
        // The bread image opens the same pick_bread_type dialog as the Home tab. The first type
        // with OK loads 500 g at 68 % hydration.
        RunningApp.tap(activity.findViewById(R.id.imageView_Bread));
        android.support.v4.app.DialogFragment picker = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("pick_bread_type");
        assertNotNull(picker);
        RunningApp.tap(picker.getView().findViewById(R.id.pick_type_layout_1).findViewById(0));
        RunningApp.tap(picker.getView().findViewById(R.id.textViewOk));
        assertEquals("500g", text(R.id.textView_total_bread_weight));
        assertEquals("68 %", text(R.id.textView_hydration_percent));
    }

    @Test
    public void breadPickerShownAgainWhenItsProcessWasEndedShowsItsHelp() throws Exception {
        RunningApp.tap(activity.findViewById(R.id.imageView_Bread));
        // After restartAfterProcessEnd the picker is found again under its tag and must show the
        // default description. The test compares it after Html.fromHtml has turned the resource
        // into plain text, and Cancel then removes the picker.
        activity = RunningApp.restartAfterProcessEnd();
        android.support.v4.app.DialogFragment picker = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("pick_bread_type");
        assertEquals(android.text.Html.fromHtml(activity.getString(R.string.bread_picker_default_description)).toString(),
                ((TextView) picker.getView().findViewById(R.id.textSwitcher)).getText().toString());
        RunningApp.tap(picker.getView().findViewById(R.id.textViewCancel));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("pick_bread_type"));
    }

    @Test
    public void noYeastAndNoFermentShowMaroonAndWarn() {
        // Step 0 on both bars gives 0 % ferment and 0 % yeast, so both labels turn maroon and the
        // snackbar warns.
        RunningApp.slide((SeekBar) activity.findViewById(R.id.seekBar_ferment_percent), 0);
        RunningApp.slide((SeekBar) activity.findViewById(R.id.seekBar_yeast_percent), 0);
        int maroon = activity.getResources().getColor(R.color.app_color_maroon_1);
        assertEquals(maroon, color(R.id.textview_ferment_percent));
        assertEquals(maroon, color(R.id.textView_bread_fragment_yeast_percent));
        assertEquals("No yeast and no ferment: the dough will not rise!", RunningApp.snackbar(activity));
    }

    @Test
    public void fermentWithMoreYeastThanTheDoughNeedsWarns() {
        ((Spinner) activity.findViewById(R.id.spinner_ferment_percent)).setSelection(2);
        // Poolish is chosen first so that the ferment carries yeast; at 0 % dough yeast the stored
        // yeast weight drops below zero and a warning is shown.
        RunningApp.idle(1000);
        // the poolish holds 79 g of water and 1 g of yeast; the dough asks for none
        RunningApp.slide((SeekBar) activity.findViewById(R.id.seekBar_yeast_percent), 0);
        assertEquals("The ferment holds more yeast than the dough needs.", RunningApp.snackbar(activity));
        assertTrue(UserConfig.getInstance().getDouble("D_YEAST_WEIGHT") < 0);
    }

    @Test
    public void helpShowsTheBreadTour() {
        // The tour's first step must place a showcase_button in the window's decor view once the
        // looper has idled.
        RunningApp.tap(activity.findViewById(R.id.imageView_help));
        RunningApp.idle(1000);
        assertNotNull(activity.getWindow().getDecorView().findViewById(R.id.showcase_button));
    }
}
