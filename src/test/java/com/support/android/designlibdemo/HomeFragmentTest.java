/*
 * Checks the Home tab's entry points under Robolectric: the basic bread picker, the three-column
 * custom picker, the default-dough button and the help tour, plus the automatic tour start and the
 * launch analytics event. Pickers are DialogFragments found by their tags, pick_bread_type or
 * pick_bread_three_type. Each test checks the loaded recipe both in UserConfig and on the Bread
 * tab the picker switches to. Tests start from RunningApp.reset and start, so an untouched recipe
 * reads 800 g.
 */
package com.support.android.designlibdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.support.android.designlibdemo.settings.UserConfig;
import com.tost.gilles.frenchbreadrecipemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;


@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    BreadActivity activity;

    @Before
    public void start() throws Exception {
        RunningApp.reset();
        activity = RunningApp.start();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View dialogView(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with the tag in the message when the dialog is absent, rather than with a bare
        // NullPointerException on getView.
        assertNotNull(tag + " is shown", dialog);
        return dialog.getView();
    }

    /** Taps the picture of one item in a column of the custom picker. */
    private void pick(View picker, int column, int item) {
        // column selects one of the three grids by index 0 to 2; any other index throws
        // ArrayIndexOutOfBoundsException.
        int[] grids = {R.id.grid_one, R.id.grid_two, R.id.grid_three};
        GridLayout grid = (GridLayout) picker.findViewById(grids[column]);
        // each picture button takes its item's index as its id
        RunningApp.tap(grid.getChildAt(item).findViewById(item));
    }

    @Test
    public void basicPickerLoadsTheBreadPicked() {
        RunningApp.tap(activity.findViewById(R.id.imageButtonChoice1));
        View picker = dialogView("pick_bread_type");
        assertEquals("Baguette", ((TextView) picker.findViewById(R.id.pick_type_layout_1).findViewById(R.id.textViewTypeName)).getText().toString());
        // The button with id 4 in layout 5 is the rye bread. OK must close the dialog, load that
        // type and move to the Bread tab.
        RunningApp.tap(picker.findViewById(R.id.pick_type_layout_5).findViewById(4));
        RunningApp.tap(picker.findViewById(R.id.textViewOk));

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pick_bread_type"));
        assertEquals(BreadActivity.BREAD_TAB_INDEX, RunningApp.tabs(activity).getSelectedTabPosition());
        // the rye bread: 900 g, 60 % rye flour, 80 % water
        assertEquals(900, UserConfig.getInstance().getInt("INT_BREAD_WEIGHT"));
        assertEquals(2, UserConfig.getInstance().getInt("INT_FLOUR2_TYPE"));
        assertEquals("900g", text(R.id.textView_total_bread_weight));
        assertEquals("80 %", text(R.id.textView_hydration_percent));
    }

    @Test
    public void basicPickerCancelKeepsTheRecipe() {
        RunningApp.tap(activity.findViewById(R.id.imageButtonChoice1));
        View picker = dialogView("pick_bread_type");
        RunningApp.tap(picker.findViewById(R.id.pick_type_layout_5).findViewById(4));
        // Cancel after a pick removes the dialog and leaves both the tab and the 800 g weight
        // unchanged.
        RunningApp.tap(picker.findViewById(R.id.textViewCancel));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pick_bread_type"));
        assertEquals(BreadActivity.HOME_TAB_INDEX, RunningApp.tabs(activity).getSelectedTabPosition());
        assertEquals(800, UserConfig.getInstance().getInt("INT_BREAD_WEIGHT"));
    }

    @Test
    public void customPickerTakesEachFieldFromItsColumn() {
        RunningApp.tap(activity.findViewById(R.id.imageButtonChoice2));
        View picker = dialogView("pick_bread_three_type");
        // One choice per column: item 2 of column 0 gives the weight, item 0 of column 1 the
        // flour, and item 1 of column 2 the leavening.
        pick(picker, 0, 2);
        pick(picker, 1, 0);
        // OK does nothing until each column has a pick
        RunningApp.tap(picker.findViewById(R.id.textViewOk));
        // The dialog is still there after the early OK, so the first two picks are kept and only
        // the third has to be added.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("pick_bread_three_type"));
        pick(picker, 2, 1);
        RunningApp.tap(picker.findViewById(R.id.textViewOk));

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pick_bread_three_type"));
        assertEquals(BreadActivity.BREAD_TAB_INDEX, RunningApp.tabs(activity).getSelectedTabPosition());
        // the weight of the large loaf, the white flour, the poolish leavening
        assertEquals(1000, UserConfig.getInstance().getInt("INT_BREAD_WEIGHT"));
        assertEquals(100, UserConfig.getInstance().getInt("INT_FLOUR1_PERCENT"));
        assertEquals(2, UserConfig.getInstance().getInt("INT_FERMENT_TYPE"));
        // Besides the three picked fields, the hydration becomes 70 %.
        assertEquals(70, UserConfig.getInstance().getInt("INT_HYDRATION_PERCENT"));
        assertEquals("1000g", text(R.id.textView_total_bread_weight));
    }

    @Test
    public void customPickerIsRebuiltWhenItsProcessWasEnded() throws Exception {
        RunningApp.tap(activity.findViewById(R.id.imageButtonChoice2));
        // The dialog comes back under its tag after the process ends, and picking all three
        // columns again still loads the 1000 g poolish recipe.
        activity = RunningApp.restartAfterProcessEnd();
        View picker = dialogView("pick_bread_three_type");
        pick(picker, 0, 2);
        pick(picker, 1, 0);
        pick(picker, 2, 1);
        RunningApp.tap(picker.findViewById(R.id.textViewOk));
        assertEquals(1000, UserConfig.getInstance().getInt("INT_BREAD_WEIGHT"));
        assertEquals(2, UserConfig.getInstance().getInt("INT_FERMENT_TYPE"));
    }

    @Test
    public void defaultDoughLoadsTheDefaultRecipeWhateverWasPicked() {
        RunningApp.tap(activity.findViewById(R.id.imageButtonChoice1));
        View picker = dialogView("pick_bread_type");
        // The button with id 5 in layout 6 loads a 600 g bread, which gives the default-dough
        // button something to undo.
        RunningApp.tap(picker.findViewById(R.id.pick_type_layout_6).findViewById(5));
        RunningApp.tap(picker.findViewById(R.id.textViewOk));
        assertEquals("600g", text(R.id.textView_total_bread_weight));
        RunningApp.selectTab(activity, BreadActivity.HOME_TAB_INDEX);

        // imageButtonChoice3 loads the default recipe with no dialog and opens the Bread tab: 800
        // g of bread, 800 × 1.25 = 1000 g of dough, 550 g of flour and 5 hrs 30.
        RunningApp.tap(activity.findViewById(R.id.imageButtonChoice3));
        assertEquals(BreadActivity.BREAD_TAB_INDEX, RunningApp.tabs(activity).getSelectedTabPosition());
        assertEquals("800g", text(R.id.textView_total_bread_weight));
        assertEquals("1000g", text(R.id.textView_estimated_dough_weight));
        assertEquals("550g", text(R.id.textView_flour_weight));
        assertEquals("5 hrs 30", text(R.id.textView_bakingTime).trim());
    }

    @Test
    public void helpTourChainsItsFiveSteps() {
        RunningApp.tap(activity.findViewById(R.id.imageView_help));
        // The Home tour must chain five steps, each started when the one before it is dismissed.
        RunningApp.walkTour(activity, 5);
    }

    @Test
    public void helpTourStartsByItselfWhenTheHelpSwitchIsOn() throws Exception {
        // The option is written before reset and start, so startup alone must launch the tour with
        // exactly one showcase showing.
        UserConfig.getInstance().setBoolean("B_OPTION_SHOWCASE_ACTIVE", true);
        RunningApp.reset();
        activity = RunningApp.start();
        assertEquals(1, RunningApp.showcases(activity).size());
    }

    @Test
    public void startSendsTheAnalyticsEvent() {
        boolean logged = false;
        // Scans Robolectric's captured log for the FirebaseAnalytics tag; startup must have logged
        // a select_content event naming the Home Fragment launch.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            logged |= item.msg.contains("select_content") && item.msg.contains("fragment=Home Fragment launch");
        }
        assertTrue(logged);
    }
}
