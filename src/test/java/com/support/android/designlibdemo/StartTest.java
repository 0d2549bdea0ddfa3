/*
 * Checks the bread activity end to end under Robolectric: which tab launch lands on, the figures
 * each tab shows for the default dough, and where the back key leads. Every test gets its activity
 * from RunningApp after a reset, and reads on-screen text through a helper that casts the view to
 * TextView. Tab switches, back presses and waiting all go through RunningApp, and idle time is
 * allowed where a change is not immediate.
 */
package com.support.android.designlibdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tost.gilles.frenchbreadrecipemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    BreadActivity activity;

    @Before
    public void start() throws Exception {
        RunningApp.reset();
        activity = RunningApp.start();
    }

    /**
     * The id must name a TextView or the cast throws ClassCastException, and an id not in the
     * layout gives null and so a NullPointerException.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launchOpensHomeWithTheTabBarHidden() {
        assertEquals(BreadActivity.HOME_TAB_INDEX, RunningApp.tabs(activity).getSelectedTabPosition());
        // On the home tab the bar is INVISIBLE rather than GONE, and choosing another tab makes it
        // VISIBLE again.
        assertEquals(View.INVISIBLE, RunningApp.tabs(activity).getVisibility());
        assertTrue(activity.findViewById(R.id.imageButtonChoice1).isShown());
    }

    @Test
    public void eachTabShowsItsComputedFigures() {
        // The default dough: 800 g of bread, 66 % water, 20 % sourdough starter, 1.5 % yeast
        RunningApp.selectTab(activity, BreadActivity.BREAD_TAB_INDEX);
        assertEquals(View.VISIBLE, RunningApp.tabs(activity).getVisibility());
        assertEquals("800g", text(R.id.textView_total_bread_weight));
        // 1000 g of dough is the 800 g of bread times 1.25, the same ratio the calculator test
        // checks for every recipe.
        assertEquals("1000g", text(R.id.textView_estimated_dough_weight));
        assertEquals("550g", text(R.id.textView_flour_weight));

        RunningApp.selectTab(activity, BreadActivity.INGREDIENTS_TAB_INDEX);
        assertEquals("342g", text(R.id.textView_water_weight));
        assertEquals("109g", text(R.id.textView_ingredient_fragment_ferment_weight));
        assertEquals("12.0g", text(R.id.textView_salt_weight));

        RunningApp.selectTab(activity, BreadActivity.METHOD_TAB_INDEX);
        ListView steps = (ListView) activity.findViewById(R.id.listView_recipe_steps);
        // mix, autolysis, work, bulk, shape, final proof, flip and score, bake
        assertEquals(8, steps.getAdapter().getCount());
        // getChildAt returns only rows already laid out, so the first step's row must exist once
        // the method tab is selected.
        assertEquals("00:05", ((TextView) steps.getChildAt(0).findViewById(R.id.textView_CompletionTime)).getText().toString());
    }

    @Test
    public void backOnAnotherTabReturnsHome() {
        RunningApp.selectTab(activity, BreadActivity.METHOD_TAB_INDEX);
        activity.onBackPressed();
        // Home is checked only after 1000 ms of idle time, so the return need not happen
        // synchronously inside onBackPressed.
        RunningApp.idle(1000);
        assertEquals(BreadActivity.HOME_TAB_INDEX, RunningApp.tabs(activity).getSelectedTabPosition());
    }
}
