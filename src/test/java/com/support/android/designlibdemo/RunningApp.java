package com.support.android.designlibdemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.support.android.designlibdemo.widgets.StateButton;

import com.tost.gilles.frenchbreadrecipemaker.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Drives the app as a user does. The app keeps its state in static fields, which outlive a test in
 * Robolectric's class loader, so reset() puts every one back to its value at class load first.
 */
public final class RunningApp {

    private static final Map<Field, Object> initialValues = new HashMap<>();
    private static org.robolectric.android.controller.ActivityController<BreadActivity> running;

    public static void reset() throws Exception {
        if (initialValues.isEmpty()) {
            File root = new File("target/classes");
            collect(root, new File(root, "com/support/android/designlibdemo"));
        }
        for (Map.Entry<Field, Object> entry : initialValues.entrySet()) {
            entry.getKey().set(null, copy(entry.getValue()));
        }
    }

    private static void collect(File root, File dir) throws Exception {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                collect(root, file);
            } else if (file.getName().endsWith(".class")) {
                String path = root.toPath().relativize(file.toPath()).toString();
                Class<?> type = Class.forName(path.replace(".class", "").replace(File.separatorChar, '.'));
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        initialValues.put(field, copy(field.get(null)));
                    }
                }
            }
        }
    }

    private static Object copy(Object value) {
        if (value instanceof int[]) return ((int[]) value).clone();
        if (value instanceof double[]) return ((double[]) value).clone();
        if (value instanceof Object[]) return ((Object[]) value).clone();
        return value;
    }

    /** Starts the launcher activity, lets the splash delay pass and follows it to BreadActivity. */
    static BreadActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        idle(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BreadActivity.class.getName(), next.getComponent().getClassName());
        running = Robolectric.buildActivity(BreadActivity.class, next).setup();
        idle(2000);
        return running.get();
    }

    /** The system keeps BreadActivity's state, ends the process and builds the activity anew from that state. */
    static BreadActivity restartAfterProcessEnd() throws Exception {
        android.os.Bundle state = new android.os.Bundle();
        running.saveInstanceState(state).pause().stop().destroy();
        reset();
        running = Robolectric.buildActivity(BreadActivity.class, running.getIntent()).setup(state);
        idle(2000);
        return running.get();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets main looper time and real time pass until the condition holds, for work done on timers. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(100);
        }
        org.junit.Assert.assertTrue(condition.getAsBoolean());
    }

    /** Draws frames while time passes, for views that move as they are drawn (the drawer). */
    static void drawFrames(android.app.Activity activity, int count) {
        View decor = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            idle(50);
            decor.draw(canvas);
        }
    }

    static void tap(View view) {
        view.performClick();
        idle(1000);
    }

    static void selectTab(BreadActivity activity, int index) {
        tap(((ViewGroup) tabs(activity).getChildAt(0)).getChildAt(index));
    }

    /** The text of the newest snackbar shown in the activity, or null. */
    static String snackbar(android.app.Activity activity) {
        List<View> found = findAll(activity.getWindow().getDecorView(), view -> view.getId() == R.id.snackbar_text);
        return found.isEmpty() ? null : ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    /** Slides a seekbar to a step as a finger does: down and up at that point of its track. */
    static void slide(android.widget.SeekBar bar, int progress) {
        float x = bar.getPaddingLeft()
                + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        float y = bar.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    /** Taps a value of each grid of the number picker that is shown, then its OK. */
    static void pickNumber(BreadActivity activity, double major, double minor) {
        android.support.v4.app.DialogFragment picker = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("pick_number");
        org.junit.Assert.assertNotNull("the number picker is shown", picker);
        press(picker.getView().findViewById(R.id.upper_grid_layout), major);
        press(picker.getView().findViewById(R.id.lower_grid_layout), minor);
        tap(picker.getView().findViewById(R.id.textViewOk));
    }

    private static void press(View grid, double value) {
        for (View view : findAll(grid, candidate -> candidate instanceof StateButton)) {
            StateButton button = (StateButton) view;
            if (button.getValue() == value) {
                if (!button.isChecked()) button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + value);
    }

    /** The views of a tree that match, in drawing order. */
    static List<View> findAll(View root, Predicate<View> matches) {
        List<View> found = new ArrayList<>();
        if (matches.test(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), matches));
            }
        }
        return found;
    }

    /** The view of one tab's page: the four pages hold views with the same ids. */
    static View page(BreadActivity activity, int index) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager);
        return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    /** The help showcases on screen. */
    static List<View> showcases(android.app.Activity activity) {
        return findAll(activity.getWindow().getDecorView(), view -> view instanceof ShowcaseView && view.isShown());
    }

    /** Dismisses each step of a help tour in turn, checking that each shows alone, and that it ends. */
    static void walkTour(android.app.Activity activity, int steps) {
        for (int step = 0; step < steps; step++) {
            List<View> shown = showcases(activity);
            assertEquals("help step " + step, 1, shown.size());
            tap(shown.get(0).findViewById(R.id.showcase_button));
            idle(1000);
        }
        org.junit.Assert.assertTrue(showcases(activity).isEmpty());
    }

    static TabLayout tabs(BreadActivity activity) {
        return (TabLayout) activity.findViewById(R.id.tabs);
    }
}
