/*
 * Drives the whole BreadActivity under Robolectric through the RunningApp helpers. It checks both
 * what the user sees and what UserConfig stores, covering the floating action menus, saving and
 * loading a recipe in S_SAVE_SLOT_1, sharing the recipe as text, the drawer settings and the quit
 * dialog. Each test starts from RunningApp.reset and then RunningApp.start. Its figures assume the
 * default recipe that pair leaves: an 800 g bread, 1000 g of dough and a 25°C dough temperature.
 */
package com.support.android.designlibdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.support.android.designlibdemo.settings.UserConfig;
import com.tost.gilles.frenchbreadrecipemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BreadActivityTest {

    BreadActivity activity;

    @Before
    public void start() throws Exception {
        RunningApp.reset();
        activity = RunningApp.start();
    }

    /**
     * Casts without a check, so an id that is not a TextView fails with ClassCastException and a
     * missing id fails with NullPointerException.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each drawer option is a menu item whose action view holds a SwitchCompat with id switcher;
     * this digs it out so a test can read isChecked or tap it as a user would.
     */
    private SwitchCompat drawerSwitch(int itemId) {
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        return (SwitchCompat) navigation.getMenu().findItem(itemId).getActionView().findViewById(R.id.switcher);
    }

    /**
     * The same fab_home button opens and shuts the Home menu. On the Bread tab, fab1 must close
     * its menu and open the drawer, and the drawer's animated opening is why frames are drawn
     * before isDrawerOpen is checked.
     */
    @Test
    public void fabMenusOpenAndClose() {
        RunningApp.tap(activity.findViewById(R.id.fab_home));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabLayout1_home).getVisibility());
        RunningApp.tap(activity.findViewById(R.id.fab_home));
        assertEquals(View.GONE, activity.findViewById(R.id.fabLayout1_home).getVisibility());

        RunningApp.selectTab(activity, BreadActivity.BREAD_TAB_INDEX);
        RunningApp.tap(activity.findViewById(R.id.fab));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabLayout1).getVisibility());
        RunningApp.tap(activity.findViewById(R.id.fab1));
        assertEquals(View.GONE, activity.findViewById(R.id.fabLayout1).getVisibility());
        RunningApp.drawFrames(activity, 20);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    /**
     * Tapping fab and then fab2 saves the recipe. The expected record is the default recipe as 18
     * comma-separated fields in a fixed order, so any change to that order or count breaks this
     * string and the short-record test below.
     */
    @Test
    public void saveThenLoadBringsTheRecipeBack() {
        RunningApp.selectTab(activity, BreadActivity.BREAD_TAB_INDEX);
        RunningApp.tap(activity.findViewById(R.id.fab));
        RunningApp.tap(activity.findViewById(R.id.fab2));
        // weight, flours and types, ferment % and name, water, yeast % and type, salt, dough
        // temperature, manual dough temperature flag, fermentation temperature and time, room and
        // ferment temperatures, batches
        assertEquals("800,90,0,10,1,20,LEVAIN,66,1.5,0,2.0,25,0,21,3.0,20,25,1",
                UserConfig.getInstance().getString("S_SAVE_SLOT_1"));
        assertEquals("Recipe saved", RunningApp.snackbar(activity));

        // The weight is changed only in UserConfig. The load through the Ingredients tab's fab3
        // must then bring 800 back and switch to the Bread tab, and the load snackbar is polled
        // with waitFor rather than read once.
        UserConfig.getInstance().setInt("INT_BREAD_WEIGHT", 400);
        RunningApp.selectTab(activity, BreadActivity.INGREDIENTS_TAB_INDEX);
        RunningApp.tap(activity.findViewById(R.id.fab));
        RunningApp.tap(activity.findViewById(R.id.fab3));
        assertEquals(BreadActivity.BREAD_TAB_INDEX, RunningApp.tabs(activity).getSelectedTabPosition());
        assertEquals("800g", text(R.id.textView_total_bread_weight));
        // the dough temperature still follows the recipe
        assertEquals("(auto)", text(R.id.textView_Ingredient_dough_temperature_auto_manual));
        RunningApp.waitFor(() -> "Recipe loaded".equals(RunningApp.snackbar(activity)));
    }

    @Test
    public void loadGivesTheBreadTabTitleTheLoadedBatchCount() {
        // pickNumber adds its two values, so 0 + 2 gives 2 batches. After saving 2, changing to 3
        // and loading, both the counter and the tab title must show 2, so the load itself has to
        // retitle the tab.
        RunningApp.selectTab(activity, BreadActivity.BREAD_TAB_INDEX);
        RunningApp.tap(activity.findViewById(R.id.textView_bread_batch_number));
        RunningApp.pickNumber(activity, 0.0, 2.0);
        RunningApp.tap(activity.findViewById(R.id.fab));
        RunningApp.tap(activity.findViewById(R.id.fab2));
        RunningApp.tap(activity.findViewById(R.id.textView_bread_batch_number));
        RunningApp.pickNumber(activity, 0.0, 3.0);
        RunningApp.tap(activity.findViewById(R.id.fab));
        RunningApp.tap(activity.findViewById(R.id.fab3));
        assertEquals("2", text(R.id.textView_bread_batch_number));
        assertEquals("Bread (x2)", RunningApp.tabs(activity).getTabAt(BreadActivity.BREAD_TAB_INDEX).getText().toString());
    }

    @Test
    public void loadWithNothingSavedWarnsAndStays() {
        // With nothing saved, fab3_home only warns and the Home tab stays selected.
        RunningApp.tap(activity.findViewById(R.id.fab_home));
        RunningApp.tap(activity.findViewById(R.id.fab3_home));
        assertEquals("No saved recipe to load", RunningApp.snackbar(activity));
        assertEquals(BreadActivity.HOME_TAB_INDEX, RunningApp.tabs(activity).getSelectedTabPosition());
    }

    @Test
    public void loadRefusesAShortRecordWithItsOwnWarning() {
        // This record has fourteen fields instead of the 18 a save writes. loadRecipe must return
        // false, the warning carries a trailing asterisk that tells it apart from the empty-slot
        // message, and the weight stays at 800, so no part of the record is applied.
        UserConfig.getInstance().setString("S_SAVE_SLOT_1", "800,90,0,10,1,20,LEVAIN,66,1.5,0,2.0,23,0,21");
        assertFalse(activity.loadRecipe());
        RunningApp.idle(500);
        assertEquals("No saved recipe to load *", RunningApp.snackbar(activity));
        assertEquals(800, UserConfig.getInstance().getInt("INT_BREAD_WEIGHT"));
    }

    @Test
    public void shareSendsTheRecipeAsText() {
        // fab5_home shares through a chooser Intent wrapping ACTION_SEND, which Robolectric
        // records as the next started activity. The text must hold the stored ingredient part and
        // the method with 5 hrs 30 and a 20°C room, and must contain no "null" from an unset part.
        RunningApp.tap(activity.findViewById(R.id.fab_home));
        RunningApp.tap(activity.findViewById(R.id.fab5_home));
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String message = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message.startsWith("My bread recipe"));
        assertTrue(message.contains(UserConfig.getInstance().getString("S_SHARE_MSG_INGREDIENTS_RECIPE")));
        assertTrue(message.contains("Mix the ingredients"));
        assertTrue(message, message.contains("Method: 5 hrs 30\n >> Room temperature: 20°C\n"));
        assertFalse(message.contains("null"));
    }

    @Test
    public void shareSendsTheRecipeOnScreen() {
        // Step 24 gives 100 + 25 × 24 = 700 g. The text shared from the Bread tab's fab5 must
        // carry the 700 g recipe's figures.
        RunningApp.selectTab(activity, BreadActivity.BREAD_TAB_INDEX);
        RunningApp.slide((android.widget.SeekBar) activity.findViewById(R.id.seekBar_total_bread_weight), 24);
        assertEquals("700g", text(R.id.textView_total_bread_weight));
        RunningApp.tap(activity.findViewById(R.id.fab));
        RunningApp.tap(activity.findViewById(R.id.fab5));
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        String message = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.contains("= 428g") && message.contains("Water: 299g"));
    }

    @Test
    public void drawerSettingsChangeTheRecipeAndSurviveARestart() {
        // Ticking Fahrenheit stores the option and redraws at once: the 25°C dough temperature
        // shows as 25 × 9 / 5 + 32 = 77°F.
        RunningApp.selectTab(activity, BreadActivity.BREAD_TAB_INDEX);
        SwitchCompat fahrenheit = drawerSwitch(R.id.nav_item_switch_unit_degree);
        assertFalse(fahrenheit.isChecked());
        RunningApp.tap(fahrenheit);
        assertTrue(UserConfig.getInstance().getBoolean("B_OPTION_USE_FAHRENHEIT"));
        assertEquals("77°F", text(R.id.textView_Ingredient_dough_temperature));

        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        Spinner units = (Spinner) navigation.getMenu().findItem(R.id.nav_item_spinner_units).getActionView();
        // Spinner position 1 is ounces and position 0 is grams; the idle lets the selection
        // listener store the option and redraw the weights.
        units.setSelection(1);
        RunningApp.idle(1000);
        assertTrue(UserConfig.getInstance().getBoolean("B_OPTION_USE_OUNCES"));
        assertTrue(text(R.id.textView_total_bread_weight).endsWith("oz"));

        // The preferment switch is flipped while in ounces and read after going back to grams, so
        // the flour figure is compared in grams.
        RunningApp.tap(drawerSwitch(R.id.nav_item_switch_preferment_percent_flour));
        units.setSelection(0);
        RunningApp.idle(1000);
        // the preferment is then taken from the total flour: 80 % of 602 g is left to add
        assertEquals("475g", text(R.id.textView_flour_weight));

        RunningApp.selectTab(activity, BreadActivity.METHOD_TAB_INDEX);
        // The switch is tapped with the Method tab showing, and the step list must be rebuilt at
        // once to 12 cards.
        RunningApp.tap(drawerSwitch(R.id.nav_item_switch_fold_dough));
        assertTrue(UserConfig.getInstance().getBoolean("B_OPTION_FOLD_DOUGH"));
        // the bulk card gives way to four fold cards and the last bulk one
        android.widget.ListView steps = (android.widget.ListView) activity.findViewById(R.id.listView_recipe_steps);
        assertEquals(12, steps.getAdapter().getCount());
        // Without an ambient temperature sensor the automatic switch cannot be used
        assertFalse(drawerSwitch(R.id.nav_item_switch_device_automatic_temperature).isEnabled());

        // The new activity is built without RunningApp.reset, so the checked switches can only
        // come from what the first run stored.
        activity = Robolectric.buildActivity(BreadActivity.class).setup().get();
        RunningApp.idle(1000);
        assertTrue(drawerSwitch(R.id.nav_item_switch_unit_degree).isChecked());
        assertTrue(drawerSwitch(R.id.nav_item_switch_fold_dough).isChecked());
    }

    @Test
    public void weightUnitSurvivesARestart() throws Exception {
        // Unlike the test above, this restart goes through reset and start. The ounce choice must
        // outlive them in the spinner position, in UserConfig and in the Bread tab's unit.
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        ((Spinner) navigation.getMenu().findItem(R.id.nav_item_spinner_units).getActionView()).setSelection(1);
        RunningApp.idle(1000);

        RunningApp.reset();
        activity = RunningApp.start();
        navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        assertEquals(1, ((Spinner) navigation.getMenu().findItem(R.id.nav_item_spinner_units).getActionView()).getSelectedItemPosition());
        assertTrue(UserConfig.getInstance().getBoolean("B_OPTION_USE_OUNCES"));
        RunningApp.selectTab(activity, BreadActivity.BREAD_TAB_INDEX);
        assertTrue(text(R.id.textView_total_bread_weight).endsWith("oz"));
    }

    @Test
    public void breadTabTitleCountsBatches() {
        // Calls updateBreadTabTitle right after writing the count, so the title follows UserConfig
        // and not the counter view.
        UserConfig.getInstance().setInt("INT_BREAD_BATCH_NUMBER", 3);
        activity.updateBreadTabTitle();
        assertEquals("Bread (x3)", RunningApp.tabs(activity).getTabAt(BreadActivity.BREAD_TAB_INDEX).getText().toString());
    }

    @Test
    public void backOnHomeAsksBeforeQuitting() {
        // Back on the Home tab opens a confirmation dialog rather than leaving, and Cancel closes
        // it.
        activity.onBackPressed();
        RunningApp.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        RunningApp.tap(dialog.findViewById(R.id.textViewCancel));
        assertFalse(dialog.isShowing());
    }
}
