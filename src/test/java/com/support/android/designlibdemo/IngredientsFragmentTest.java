/*
 * Checks the Ingredients tab under Robolectric: the two-flour split, salt, the pickers for flour,
 * temperatures and time, the water temperature bands and warnings, the poolish titles, the text
 * kept for sharing, the help tour and the debug dialog. Setup selects the tab after
 * RunningApp.reset and start, and views are looked up inside its page. With the default recipe,
 * 550 g of flour is left to add. The water is 75 − 2 × room, so a 20°C room gives 35°C.
 */
package com.support.android.designlibdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.support.android.designlibdemo.settings.UserConfig;
import com.support.android.designlibdemo.widgets.DebugDialogFragment;
import com.tost.gilles.frenchbreadrecipemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IngredientsFragmentTest {

    BreadActivity activity;

    @Before
    public void start() throws Exception {
        RunningApp.reset();
        activity = RunningApp.start();
        RunningApp.selectTab(activity, BreadActivity.INGREDIENTS_TAB_INDEX);
    }

    private View view(int id) {
        // Searches only the Ingredients page, because ids such as textView_total_bread_weight and
        // imageView_help also exist on other tabs.
        return RunningApp.page(activity, BreadActivity.INGREDIENTS_TAB_INDEX).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int color(int id) {
        return ((TextView) view(id)).getCurrentTextColor();
    }

    /**
     * The picker adds its two values, so 20 and 2 give 22°C.
     */
    private void setRoomTemperature(double tens, double units) {
        RunningApp.tap(view(R.id.textView_room_temperature));
        RunningApp.pickNumber(activity, tens, units);
    }

    @Test
    public void floursSplitBetweenTheTwoTypesAndSaltFollowsItsBar() {
        ((Spinner) view(R.id.spinner_flour_weight_1)).setSelection(2);
        // The test idles so the spinner listener stores type 2 before it is read.
        RunningApp.idle(1000);
        assertEquals(2, UserConfig.getInstance().getInt("INT_FLOUR1_TYPE"));

        // 550 g of flour to add, 25 g a step
        RunningApp.slide((SeekBar) view(R.id.seekBar_flour_weight_1), 11);
        // 11 × 25 = 275 g of the 550 g leaves 275 g for the other flour, 50 % each.
        assertEquals("275g", text(R.id.textView_flour_weight_1));
        assertEquals("275g", text(R.id.textView_flour_weight_2));
        assertEquals("(50 %)", text(R.id.textView_flour_percent_1));
        assertEquals(50, UserConfig.getInstance().getInt("INT_FLOUR2_PERCENT"));

        // 22 steps take all 550 g, so the second flour shows 0 g in grey.
        RunningApp.slide((SeekBar) view(R.id.seekBar_flour_weight_1), 22);
        assertEquals("0g", text(R.id.textView_flour_weight_2));
        assertEquals(activity.getResources().getColor(R.color.app_grey), color(R.id.textView_flour_weight_2));

        // 0.1 % a step
        RunningApp.slide((SeekBar) view(R.id.seekBar_salt_percent), 15);
        // 15 × 0.1 = 1.5 % salt, compared as a double within a tolerance.
        assertEquals(1.5, UserConfig.getInstance().getDouble("D_SALT_PERCENT"), 1e-9);
        assertEquals("9.0g", text(R.id.textView_salt_weight));
    }

    @Test
    public void pickersSetFloursTemperaturesAndTime() {
        RunningApp.tap(view(R.id.textView_flour_weight_1));
        RunningApp.pickNumber(activity, 300.0, 0.0);
        // 300 g of 550 g is stored as 55 %, which gives the weights back
        assertEquals(55, UserConfig.getInstance().getInt("INT_FLOUR1_PERCENT"));
        // 300 / 550 = 54.5 % is stored as 55; 0.55 × 550 = 302.5 and 0.45 × 550 = 247.5 are shown
        // as 303 g and 248 g.
        assertEquals("303g", text(R.id.textView_flour_weight_1));
        assertEquals("248g", text(R.id.textView_flour_weight_2));

        RunningApp.tap(view(R.id.textView_flour_weight_2));
        RunningApp.pickNumber(activity, 100.0, 0.0);
        // Entering 100 g for the second flour gives (550 − 100) / 550 = 81.8 %, stored as 82 for
        // the first flour.
        assertEquals(82, UserConfig.getInstance().getInt("INT_FLOUR1_PERCENT"));

        RunningApp.tap(view(R.id.textView_ferment_temperature));
        RunningApp.pickNumber(activity, 20.0, 6.0);
        // Through the same adding picker, the ferment temperature becomes 20 + 6 = 26°C and the
        // fermentation time becomes 10 + 2 = 12.
        assertEquals(26, UserConfig.getInstance().getInt("INT_FERMENT_TEMPERATURE"));

        RunningApp.tap(view(R.id.textView_ferment_fermentation_time));
        RunningApp.pickNumber(activity, 10.0, 2.0);
        assertEquals(12.0, UserConfig.getInstance().getDouble("D_FERMENT_FERMENTATION_TIME"), 0);

        setRoomTemperature(20.0, 2.0);
        assertEquals(22, UserConfig.getInstance().getInt("INT_AMBIENT_TEMPERATURE"));
        assertEquals("22°C", text(R.id.textView_room_temperature));

        RunningApp.tap(view(R.id.textView_total_bread_weight));
        RunningApp.pickNumber(activity, 500.0, 0.0);
        assertEquals("500g", text(R.id.textView_total_bread_weight));
    }

    @Test
    public void roomTemperatureIsRefusedInAutomaticMode() {
        // With automatic temperature on, a tap opens no pick_number dialog and a snackbar explains
        // why.
        UserConfig.getInstance().setBoolean("B_OPTION_USE_AUTOMATIC_TEMPERATURE", true);
        RunningApp.tap(view(R.id.textView_room_temperature));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pick_number"));
        assertEquals("The room temperature comes from the device in automatic mode.", RunningApp.snackbar(activity));
    }

    @Test
    public void waterTemperatureTakesTheColourOfItsBand() {
        // water = 4 x 25 (dough) - 2 x room - 25 (ferment)
        int[][] bands = {{34, R.color.app_cold_water_temperature}, {32, R.color.app_low_water_temperature},
                {29, R.color.app_ambient_water_temperature}, {26, R.color.app_warm_water_temperature},
                {20, R.color.app_hot_water_temperature}};
        // band[0] / 10 * 10 and band[0] % 10 split the room into the picker's tens and units.
        // Rooms of 34, 32, 29, 26 and 20 give water at 7, 11, 17, 23 and 35°C, each checked
        // against its band colour.
        for (int[] band : bands) {
            setRoomTemperature(band[0] / 10 * 10, band[0] % 10);
            assertEquals((75 - 2 * band[0]) + "°C", text(R.id.textView_water_temperature));
            assertEquals(activity.getResources().getColor(band[1]), color(R.id.textView_water_temperature));
        }
    }

    @Test
    public void tooHotWaterWarns() {
        // A 10°C room makes the water 75 − 20 = 55°C.
        setRoomTemperature(10.0, 0.0);
        assertEquals("The water is too hot: it would kill the yeast.", RunningApp.snackbar(activity));
    }

    @Test
    public void tooColdWaterWarns() {
        // A 38°C room makes the water 75 − 76 = −1°C.
        setRoomTemperature(30.0, 8.0);
        assertEquals("The water is too cold: cool the flour or the room instead.", RunningApp.snackbar(activity));
    }

    @Test
    public void poolishRetitlesTheFermentRow() {
        // Poolish is set on the Bread tab. Back on Ingredients, the water row must read as the
        // total and the ferment row as a part of it.
        assertEquals("Ferment", text(R.id.textView_title_ferment_weight));
        RunningApp.selectTab(activity, BreadActivity.BREAD_TAB_INDEX);
        ((Spinner) activity.findViewById(R.id.spinner_ferment_percent)).setSelection(2);
        RunningApp.idle(1000);
        RunningApp.selectTab(activity, BreadActivity.INGREDIENTS_TAB_INDEX);
        assertEquals("Total water", text(R.id.textView_title_water_weight));
        assertEquals("of which ferment", text(R.id.textView_title_ferment_weight));
    }

    @Test
    public void ingredientsTextIsWrittenForSharing() {
        // 495 g is 90 % of the 550 g of flour, and 35°C is the water for a 20°C room.
        String share = UserConfig.getInstance().getString("S_SHARE_MSG_INGREDIENTS_RECIPE");
        assertTrue(share, share.contains("White bread flour = 495g (90 %)"));
        assertTrue(share, share.contains("Water: 342g (35°C)"));
        assertTrue(share, share.contains("Sourdough starter: 109g"));
    }

    @Test
    public void helpTourShowsWaterFermentAndRoom() {
        // Four steps, matching the step codes of IngredientsShowcaseRunnable: the introduction,
        // then the water, ferment and room temperatures.
        RunningApp.tap(view(R.id.imageView_help));
        RunningApp.walkTour(activity, 4);
    }

    @Test
    public void doubleTapOnTheBreadShowsTheDebugDialog() {
        // performClick and then tap give two clicks on the bread image, which opens the debug
        // dialog.
        View bread = view(R.id.imageView_ingredient_Bread);
        bread.performClick();
        RunningApp.tap(bread);
        DialogFragment debug = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("debug");
        assertNotNull(debug);
        String figures = ((TextView) debug.getView().findViewById(R.id.text_debug)).getText().toString();
        assertTrue(figures, figures.contains("S_CHECK_WEIGHT = FlourSum = 601 / WaterSum = 396"));
        // Activating debug sets debugMode to 1, after which a recompute such as a salt change
        // announces itself in a snackbar.
        RunningApp.tap(debug.getView().findViewById(R.id.textViewActiveDebug));
        assertEquals(1, DebugDialogFragment.debugMode);
        RunningApp.slide((SeekBar) view(R.id.seekBar_salt_percent), 15);
        assertTrue(RunningApp.snackbar(activity).startsWith("Ingredients Fragment: Compute_Weight called #"));
    }
}
