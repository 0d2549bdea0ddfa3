/*
 * Drives the Method tab of the running app under Robolectric and checks its step cards, step
 * timers, end-of-step notification, settings and pickers. Before each test the app's static state
 * is reset; start() then launches the app and selects the Method tab, and the helpers read views
 * from that tab's page, scrolling the step list so that a card's row exists before it is read.
 * Many assertions read or write MethodFragment's static fields (selected step, timer codes,
 * progress percentages, card states) directly, so each test relies on the reset running first.
 * Settings are changed through UserConfig and then shown on the cards by calling refresh().
 */
package com.support.android.designlibdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.support.android.designlibdemo.method.adapter.MethodStepAdapter;
import com.support.android.designlibdemo.recipe.timer.StepCountDownTimer;
import com.support.android.designlibdemo.settings.UserConfig;
import com.tost.gilles.frenchbreadrecipemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.List;

/**
 * The Robolectric runner gives the tests an Android environment and the main looper whose clock
 * RunningApp.idle advances.
 */
@RunWith(RobolectricTestRunner.class)
public class MethodFragmentTest {

    /**
     * Set by start(); every helper below reads views from this activity, so start() must be called
     * first in each test.
     */
    BreadActivity activity;

    /**
     * Static fields in the app would otherwise carry selections, timers and progress over from the
     * previous test.
     */
    @Before
    public void reset() throws Exception {
        RunningApp.reset();
    }

    private void start() {
        activity = RunningApp.start();
        RunningApp.selectTab(activity, BreadActivity.METHOD_TAB_INDEX);
    }

    /**
     * The tab pages hold views with the same ids, so lookups go through the Method page rather
     * than the whole activity.
     */
    private View view(int id) {
        return RunningApp.page(activity, BreadActivity.METHOD_TAB_INDEX).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString().trim();
    }

    private ListView steps() {
        return (ListView) view(R.id.listView_recipe_steps);
    }

    /** The row of a card, scrolled into view. */
    private View row(int position) {
        // ListView only holds children for rows on screen. Scrolling to the position and letting
        // the looper run makes the row exist.
        steps().setSelection(position);
        RunningApp.idle(500);
        // Child indexes count from the first visible row. For example, with rows 5 to 8 on screen,
        // position 7 is child 2.
        return steps().getChildAt(position - steps().getFirstVisiblePosition());
    }

    private String cardText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void refresh() {
        // The fragment is reached through the adapter's static reference. Idling afterwards lets
        // the list lay out its new rows before the test reads them.
        MethodFragment.stepAdapter.methodFragment.refreshContent();
        RunningApp.idle(500);
    }

    @Test
    public void cardsShowTheStepsWithTheirTimes() {
        start();
        // mix, autolysis, work, bulk, shape, final proof, flip and score, bake
        assertEquals(8, steps().getAdapter().getCount());
        assertEquals("① Mix the ingredients", cardText(0, R.id.textView_title));
        assertEquals("00:05", cardText(0, R.id.textView_CompletionTime));
        assertTrue(cardText(0, R.id.textView_StartTime).matches("\\d\\d:\\d\\d"));
        // each step starts when the one before ends
        row(0);
        // row(0) scrolled the list to the top, so children 0 and 1 are the first two steps here.
        assertEquals(((TextView) steps().getChildAt(0).findViewById(R.id.textView_EndTime)).getText(),
                ((TextView) steps().getChildAt(1).findViewById(R.id.textView_StartTime)).getText());
        // The header shows the total of all step durations.
        assertEquals("5 hrs 30", text(R.id.textView_title_breadSelection));

        // a tap expands a card and asks the one expanded before to collapse
        steps().performItemClick(row(3), 3, 3);
        steps().performItemClick(row(4), 4, 4);
        // The second tap moves the selection to step 4, and card 3, which was expanded, is given
        // the other state value.
        assertEquals(4, MethodFragment.selectedStep);
        assertEquals(400, MethodFragment.stepCardStates[3]);
        assertEquals(300, MethodFragment.stepCardStates[4]);
    }

    @Test
    public void cardsFollowTheFermentationBatchAndFoldSettings() {
        start();
        // Setting the fermentation temperature to 5 °C adds one card, so there are 9 instead of 8.
        UserConfig.getInstance().setInt("INT_FERMENTATION_TEMPERATURE", 5);
        refresh();
        assertEquals(9, steps().getAdapter().getCount());
        assertTrue(cardText(4, R.id.textView_title).contains("Cold fermentation (5°C)"));

        UserConfig.getInstance().setInt("INT_FERMENTATION_TEMPERATURE", 21);
        // Batch mode at 21 °C also gives 9 cards, with a rest step in position 4.
        UserConfig.getInstance().setBoolean("B_BATCH_MODE", true);
        refresh();
        assertEquals(9, steps().getAdapter().getCount());
        assertTrue(cardText(4, R.id.textView_title).contains("Rest"));

        UserConfig.getInstance().setBoolean("B_BATCH_MODE", false);
        UserConfig.getInstance().setBoolean("B_OPTION_FOLD_DOUGH", true);
        refresh();
        // bulk fermentation of 2 hours or more: four folds of a quarter each, then the last bulk
        assertEquals(12, steps().getAdapter().getCount());
        assertTrue(cardText(3, R.id.textView_title).contains("Bulk fermentation and fold 1/4"));
        assertTrue(cardText(7, R.id.textView_title).contains("Last bulk fermentation"));
    }

    @Test
    public void playPauseAndSkipDriveTheStepTimer() {
        start();
        RunningApp.tap(row(0).findViewById(R.id.imageView_play));
        assertEquals(1, MethodFragment.stepTimers[0]);
        // One minute of a five minute step is 60/300 = 20 %. The 1.5 margin allows for the
        // one-second ticks around the end of the minute.
        RunningApp.idle(60_000);
        // one minute of five
        assertEquals(20, MethodFragment.stepReductions[0], 1.5);
        // The card's progress bar shows the same percentage, rounded.
        assertEquals(Math.round(MethodFragment.stepReductions[0]), ((ProgressBar) row(0).findViewById(R.id.progressBar_timing)).getProgress());
        // The asterisk marks the tab while a step timer runs.
        assertEquals("Method *", RunningApp.tabs(activity).getTabAt(BreadActivity.METHOD_TAB_INDEX).getText().toString());

        RunningApp.tap(row(0).findViewById(R.id.imageView_pause));
        assertEquals(2, MethodFragment.stepTimers[0]);
        // Pausing drops the running timer, so no ticks arrive while the test idles.
        assertNull(MethodFragment.timer);
        double paused = MethodFragment.stepReductions[0];
        RunningApp.idle(60_000);
        // A zero margin shows that progress did not move at all during the paused minute.
        assertEquals(paused, MethodFragment.stepReductions[0], 0);

        // play again resumes from the progress made
        RunningApp.tap(row(0).findViewById(R.id.imageView_play));
        RunningApp.idle(60_000);
        // A resumed timer starts from the saved percentage instead of from zero, so another minute
        // adds about 20 more.
        assertEquals(paused + 20, MethodFragment.stepReductions[0], 1.5);

        // Skip completes the step at once, moves the selection to the next step and leaves no
        // timer running.
        RunningApp.tap(row(0).findViewById(R.id.imageView_statusSKIP));
        assertEquals(100, MethodFragment.stepReductions[0], 0);
        assertEquals(1, MethodFragment.selectedStep);
        assertNull(MethodFragment.timer);
    }

    @Test
    public void skipOnTheLastStepWarns() {
        start();
        // Position 7 is the last of the 8 default steps, and it has to be selected before its skip
        // button is tapped.
        steps().performItemClick(row(7), 7, 7);
        RunningApp.tap(row(7).findViewById(R.id.imageView_statusSKIP));
        assertEquals("This is the last step.", RunningApp.snackbar(activity));
    }

    @Test
    public void theEndOfAStepIsNotifiedAndTheNextStepSelected() {
        start();
        RunningApp.tap(row(0).findViewById(R.id.imageView_play));
        // Five minutes is the mix step's length. The extra two seconds let the last tick and the
        // finish run.
        RunningApp.idle(5 * 60_000 + 2000);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("my_channel_01", notification.getChannelId());
        assertEquals("① Mix the ingredients is over", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Duration: 00:05", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification's content intent leads back to BreadActivity.
        assertEquals(BreadActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(100, MethodFragment.stepReductions[0], 0);
        assertEquals(1, MethodFragment.selectedStep);
        // the header follows the selection, and no timer runs any more
        assertEquals("②", text(R.id.textView_main_step_title));
        // 5 hrs 30 less the 5 minute mix that has ended gives 5 hrs 25.
        assertEquals("5 hrs 25", text(R.id.textView_title_breadSelection));
        // The asterisk is gone because no timer is running.
        assertEquals("Method", RunningApp.tabs(activity).getTabAt(BreadActivity.METHOD_TAB_INDEX).getText().toString());
    }

    @Test
    public void theEndOfTheStepBeforeTheLastSelectsTheLast() {
        start();
        // each card takes its start time from the one above it, so they are shown in turn
        for (int position = 0; position < 6; position++) {
            row(position);
        }
        // Step 6, the final proof, comes before the bake at position 7.
        steps().performItemClick(row(6), 6, 6);
        RunningApp.tap(row(6).findViewById(R.id.imageView_play));
        // The test expects this card to finish after the same five minutes plus a two-second
        // margin as the mix.
        RunningApp.idle(5 * 60_000 + 2000);
        assertEquals(100, MethodFragment.stepReductions[6], 0);
        assertEquals(7, MethodFragment.selectedStep);
    }

    @Test
    public void fahrenheitWithColdFermentationShowsTheRoomTemperatureOnTheCards() {
        start();
        UserConfig.getInstance().setBoolean("B_OPTION_USE_FAHRENHEIT", true);
        UserConfig.getInstance().setInt("INT_FERMENTATION_TEMPERATURE", 5);
        refresh();
        // The manual room temperature of 20 °C is shown converted: 20 × 9/5 + 32 = 68 °F.
        assertEquals("68°F", text(R.id.textView_room_temperature));
        // bulk fermentation and final proof run at room temperature
        assertEquals("④ Bulk fermentation (68°F)", cardText(3, R.id.textView_title));
        assertEquals("⑦ Final proof (68°F)", cardText(6, R.id.textView_title));
    }

    @Test
    public void pickersRecomputeTheMethod() {
        start();
        RunningApp.tap(view(R.id.textView_total_bread_weight));
        // The picker takes a major value from its upper grid and a minor value from its lower
        // grid: 1000 and 0 give 1000g.
        RunningApp.pickNumber(activity, 1000.0, 0.0);
        assertEquals("1000g", text(R.id.textView_total_bread_weight));
        // the bake takes 0.1576 h and 0.0006 h a gram of dough
        assertEquals("00:54", cardText(7, R.id.textView_CompletionTime));

        RunningApp.tap(view(R.id.textView_room_temperature));
        // 10 and 8 give 18 °C.
        RunningApp.pickNumber(activity, 10.0, 8.0);
        assertEquals("18°C", text(R.id.textView_room_temperature));

        UserConfig.getInstance().setBoolean("B_OPTION_USE_AUTOMATIC_TEMPERATURE", true);
        RunningApp.tap(view(R.id.textView_room_temperature));
        // In automatic mode, tapping the temperature shows this message, and the test expects it
        // in a snackbar.
        assertEquals("The room temperature comes from the device in automatic mode.", RunningApp.snackbar(activity));
    }

    @Test
    public void helpTourAndTheDurationBackDoor() {
        start();
        RunningApp.tap(view(R.id.imageView_help));
        // The help tour has three showcases, dismissed one at a time.
        RunningApp.walkTour(activity, 3);

        for (int click = 1; click <= 11; click++) {
            // After eleven taps on the duration title the header shows 7 min in total, and four
            // more taps, fifteen in all, bring back 5 hrs 30.
            view(R.id.textView_title_estimated_duration).performClick();
        }
        RunningApp.idle(500);
        // every stage shortened to seconds or minutes: 7 minutes in all
        assertEquals("7 min", text(R.id.textView_title_breadSelection));
        for (int click = 12; click <= 15; click++) {
            view(R.id.textView_title_estimated_duration).performClick();
        }
        RunningApp.idle(500);
        assertEquals("5 hrs 30", text(R.id.textView_title_breadSelection));
    }

    @Test
    public void roomTemperatureComesFromTheSensorInAutomaticMode() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The ambient temperature sensor is added before the app starts, so that the automatic
        // switch below is enabled.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE));
        start();
        SensorEvent reading = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE),
                new float[] {18.6f}).build();
        // The 18.6 °C reading is shown and stored rounded to 19.
        shadowOf(sensors).sendSensorEventToListeners(reading);

        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        View automatic = navigation.getMenu().findItem(R.id.nav_item_switch_device_automatic_temperature)
                .getActionView().findViewById(R.id.switcher);
        assertTrue(automatic.isEnabled());
        RunningApp.tap(automatic);
        assertEquals("19°C", text(R.id.textView_room_temperature));
        assertEquals("(device)", text(R.id.textView_room_temperature_auto_manual));
        // The rounded reading is also saved as the ambient temperature setting, which the
        // Ingredients tab then shows.
        assertEquals(19, UserConfig.getInstance().getInt("INT_AMBIENT_TEMPERATURE"));

        RunningApp.selectTab(activity, BreadActivity.INGREDIENTS_TAB_INDEX);
        View ingredients = RunningApp.page(activity, BreadActivity.INGREDIENTS_TAB_INDEX);
        assertEquals("19°C", ((TextView) ingredients.findViewById(R.id.textView_room_temperature)).getText().toString());
        // water = 4 x 25 - 2 x 19 - 25
        assertEquals("37°C", ((TextView) ingredients.findViewById(R.id.textView_water_temperature)).getText().toString());
    }

    @Test
    public void withoutASensorTheManualRoomTemperatureStays() {
        start();
        UserConfig.getInstance().setBoolean("B_OPTION_USE_AUTOMATIC_TEMPERATURE", true);
        refresh();
        // With no ambient sensor registered, turning on automatic mode keeps the manual 20 °C and
        // labels it manual.
        assertEquals("20°C", text(R.id.textView_room_temperature));
        assertEquals("(manual)", text(R.id.textView_room_temperature_auto_manual));
    }

    /**
     * Sets the selected step and one position's timer code and progress directly, then asks the
     * adapter to work out that card's state from them.
     */
    private int state(int position, int selected, int timer, double progress) {
        MethodFragment.selectedStep = selected;
        MethodFragment.stepTimers[position] = timer;
        MethodFragment.stepReductions[position] = progress;
        return MethodFragment.stepAdapter.computeStepState(position);
    }

    @Test
    public void stepStatesFollowSelectionTimerAndProgress() {
        start();
        // timer codes: 0 idle, 1 running, 2 paused; progress of 100 % is done
        assertEquals(MethodStepAdapter.STATE_PENDING, state(2, 1, 0, 0));
        assertEquals(MethodStepAdapter.STATE_RUNNING, state(2, 1, 1, 50));
        assertEquals(MethodStepAdapter.STATE_RESTARTED, state(2, 1, 2, 50));
        assertEquals(MethodStepAdapter.STATE_EMPTY, state(2, 1, 0, 100));
        assertEquals(MethodStepAdapter.STATE_FINISHED, state(2, 2, 0, 0));
        assertEquals(MethodStepAdapter.STATE_PAUSED, state(2, 2, 1, 50));
        assertEquals(MethodStepAdapter.STATE_LAUNCHED, state(2, 2, 2, 50));
        assertEquals(MethodStepAdapter.STATE_SKIPPED, state(2, 2, 1, 100));
        // Working out a state also records it in stepFlags for that position.
        assertEquals(MethodStepAdapter.STATE_SKIPPED, MethodFragment.stepFlags[2]);
    }

    @Test
    public void aResumedTimerCountsItsProgressFromTheOffset() {
        start();
        // The timer writes its ticks into the arrays at runningStep, which is why index 2 is
        // checked.
        MethodFragment.runningStep = 2;
        // a one minute step resumed after 20 s: one second later a third and a bit is done
        new StepCountDownTimer(60_000, 1000, 20_000, activity).start();
        RunningApp.idle(1000);
        assertEquals(1, MethodFragment.stepTimers[2]);
        assertEquals(35, MethodFragment.stepReductions[2], 1);
    }
}
