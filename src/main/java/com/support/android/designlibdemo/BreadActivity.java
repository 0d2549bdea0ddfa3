/*
 * Hosts the bread recipe screen: a four-page ViewPager (home, bread, ingredients, method) under a
 * TabLayout, two floating-button menus, and a navigation drawer of option switches and a unit
 * spinner. Option switches and unit choices are written to the UserConfig singleton. The shown
 * page is then asked to redraw through refreshTabContent, which reaches each page through the
 * pager adapter. The save and load buttons turn the recipe settings held in UserConfig into one
 * comma-separated record under S_SAVE_SLOT_1, and read it back. Many public static fields hold
 * state shared with the pages, such as the help pending flags, screen metrics and the manual dough
 * temperature flag. onCreate wires the views, pager and tabs that the click handlers later read.
 */
package com.support.android.designlibdemo;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.support.android.designlibdemo.core.BaseFragment;
import com.support.android.designlibdemo.method.adapter.MethodStepAdapter;
import com.support.android.designlibdemo.settings.UserConfig;
import com.support.android.designlibdemo.core.fermentation.BreadCalculator;
import com.support.android.designlibdemo.core.fermentation.TemperatureSensor;
import com.support.android.designlibdemo.utils.DebugLog;
import com.support.android.designlibdemo.utils.ShareHelper;
import com.support.android.designlibdemo.widgets.SnackbarHelper;
import com.tost.gilles.frenchbreadrecipemaker.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener for the six drawer switch rows, whose action views are
 * registered in onCreate; the floating buttons use their own anonymous listeners instead.
 */
public class BreadActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    //  ================================================================================================================
    //  Constants
    //  ================================================================================================================
    public static String KEY_TAB_TO_OPEN = "TAB_TO_OPEN";
    /**
     * Tab keys that onCreate compares case-insensitively to pick the start page; a key that
     * matches none of its checks falls back to HOME_TAB_INDEX.
     */
    public static String KEY_TAB_0 = "TAB_0";
    public static String KEY_TAB_1 = "TAB_1";
    public static String KEY_TAB_2 = "TAB_2";
    public static String KEY_TAB_3 = "TAB_3";
    /**
     * Pager positions, which must match the order in which setupViewPager adds the four fragments,
     * since tab lookups, titles and instantiateItem calls all use them as positions.
     */
    public static int HOME_TAB_INDEX = 0;
    public static int BREAD_TAB_INDEX = 1;
    public static int INGREDIENTS_TAB_INDEX = 2;
    public static int METHOD_TAB_INDEX = 3;
    /**
     * Set back to true by every onCreate, so readers of these flags see a newly created activity
     * as needing its widgets and temperatures set up again.
     */
    static boolean initBreadWidgets = true;
    static boolean initIngredientTemperatures = true;
    public static boolean methodTimersInitialised = false;
    /**
     * Set when the user fixes the dough temperature, cleared when a bread is picked. While it is
     * set, computeRecipe keeps the stored dough temperature.
     */
    public static boolean manualDoughTemperature = false;
    public static boolean dataLoadedFlagUnused;
    /**
     * Created once per process in onCreate; sensorsListenerStarted keeps a recreated activity from
     * building a second TemperatureSensor, as both fields are static.
     */
    public static TemperatureSensor sensorsListener = null;
    public static boolean sensorsListenerStarted = false;
    public static int unusedCounter = 0;
    public static int statusCode1 = 1;
    public static int statusCode2 = 2;
    public static int statusCode3 = 3;
    public static int statusCode4 = 4;
    public static int statusCode5 = 5;
    public static int statusCode6 = 6;
    public static int statusCode7 = 7;
    public static int statusCode8 = 8;
    public static int statusCode9 = 9;
    /**
     * Defaults only; onCreate replaces both with the localized unit_text_hour and unit_text_hours
     * strings.
     */
    public static String unitHourLabel = "hr";
    public static String unitHoursLabel = "hrs";
    /**
     * Filled in onCreate from the display configuration; screenRatio is 0.75 plus a twelfth of the
     * density scale, so 320 dpi gives 0.75 + 2/12, about 0.917.
     */
    public static double screenRatio = 1.0;
    public static int screenHeightDp = 0;
    public static int smallestScreenWidthDp = 320;
    public static int densityDpi = 320;
    /**
     * Help pending flags; turning the showcase switch on sets all seven to true, while their
     * defaults differ, with the home, bread and ingredients help pending from the start.
     */
    public static boolean pauseHelpPending = false;
    public static boolean resetHelpPending = false;
    public static boolean methodHelpPending = false;
    public static boolean unusedHelpPending = true;
    public static boolean homeHelpPending = true;
    public static boolean breadHelpPending = true;
    public static boolean ingredientsHelpPending = true;
    /**
     * Set to true by saveRecipe and not cleared in this class.
     */
    static boolean recipeSavedFlag = false;
    /**
     * Main floating menu, shown on every tab except home; mainFab toggles it and the five buttons
     * under it open the drawer, save, load, help and share.
     */
    FloatingActionButton mainFab;
    FloatingActionButton drawerFab;
    FloatingActionButton saveFab;
    FloatingActionButton loadFab;
    FloatingActionButton helpFab;
    FloatingActionButton shareFab;
    //Home screen
    public Animation zoomInAnimation;
    public Animation zoomOutAnimation;
    /**
     * Home-tab copy of the floating menu, shown only on the home tab, with the same five actions.
     */
    FloatingActionButton homeMainFab;
    FloatingActionButton homeFab1;
    FloatingActionButton homeFab2;
    FloatingActionButton homeFab3;
    FloatingActionButton homeFab4;
    FloatingActionButton homeFab5;
    //  ================================================================================================================
    //  class properties
    //  ================================================================================================================
    static String[] savedRecipeSlots = new String[3];
    /**
     * Rows that each hold a menu button; expandFabMenu slides rows 1, 2, 3 and 5 into place, and
     * collapseFabMenu hides all five when its animation ends.
     */
    LinearLayout fabLayout1;
    LinearLayout fabLayout2;
    LinearLayout fabLayout3;
    LinearLayout fabLayout4;
    LinearLayout fabLayout5;
    /**
     * Full-screen backdrop shown while the main menu is open; a tap on it collapses the menu.
     */
    View fabBGLayout;
    LinearLayout homeFabLayout1;
    LinearLayout homeFabLayout2;
    LinearLayout homeFabLayout3;
    LinearLayout homeFabLayout4;
    LinearLayout homeFabLayout5;
    /**
     * Backdrop of the home menu, shown while that menu is open; a tap on it collapses the home
     * menu.
     */
    View homeFabBGLayout;
    private DrawerLayout drawerLayout = null;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle = null;
    private SwitchCompat foldDoughSwitch;
    private SwitchCompat foodMixerSwitch;
    private SwitchCompat fahrenheitSwitch;
    private SwitchCompat autoTemperatureSwitch;
    private SwitchCompat prefermentSwitch;
    private SwitchCompat showcaseSwitch;
    private NavigationView navigationView;
    /**
     * Open flags for the two menus; onBackPressed checks them first so Back closes an open menu
     * before anything else, and the collapse animation listeners check them so a menu reopened
     * mid-animation stays visible.
     */
    boolean mainFabMenuOpen = false;
    boolean homeFabMenuOpen = false;
    ViewPager viewPager = null;
    /**
     * Index of the shown tab, updated by the tab listener and passed to updateTabVisibility.
     */
    private int selectedTabIndex = 0;
    /**
     * Only the home entry is applied, in onCreate, as the home tab's icon.
     */
    private int[] tabIcons = {
            R.drawable.ic_home,
            R.drawable.ic_home,
            R.drawable.ic_home,
            R.drawable.ic_timer
    };

    private int[] tabTitles = {
            R.string.nav_home,
            R.string.nav_bread,
            R.string.nav_ingredients,
            R.string.nav_method
    };

    private int[] tabIconsAlt = {
            R.drawable.ic_home,
            R.drawable.ic_home,
            R.drawable.ic_home,
            R.drawable.ic_home
    };

    TabLayout tabLayout = null;
    /**
     * Delays in milliseconds; tabSwitchDelayMs is the wait between a tab selection and the refresh
     * of its page.
     */
    public static int showcaseDelaySmallMs = 50;
    public static int defaultShowcaseDelayMediumMs;
    public static int showcaseDelayMediumMs = 50;
    /**
     * Raw pixel size of the default display, filled in onCreate.
     */
    public static int screenHeightPx = 0;
    public static int screenWidthPx = 0;
    public static int tabSwitchDelayMs = 150;
    /**
     * Built in onCreate around the home main button, as a showcase target.
     */
    public static Target homeFabTarget;

    /**
     * Asks the page at index to redraw from the current settings. instantiateItem returns the
     * fragment the pager already holds for that position, or creates it through getItem; with an
     * offscreen limit of 3 and four pages, every page stays held. A page whose getRecipeData is
     * null is not refreshed, and the position is logged and also written to S_COLLECT_BUGS.
     */
    public void refreshTabContent(int index) {
        // The cast holds because BreadPagerAdapter only accepts BaseFragment pages through
        // addFragment.
        BaseFragment baseFragment = (BaseFragment) viewPager.getAdapter().instantiateItem(viewPager, index);
        if (baseFragment.getRecipeData() != null) {
            DebugLog.log("Bread Activity - onTabSelected (DataViewUpdate)", 200);
            baseFragment.refreshContent();
        } else {
            DebugLog.log("Bread Activity - onTabSelected (NOK DataViewUpdate) Position = " + index, 200);
            UserConfig.getInstance().setString("S_COLLECT_BUGS", "Bread Activity - onTabSelected (NOK DataViewUpdate) Position = " + index);
        }
    }

    /**
     * The title is rebuilt from the resource string on each call, so repeated calls never stack
     * the marker.
     */
    public void updateMethodTabTitle() {
        // While MethodStepAdapter.globalTimerStatus is 100, the method title has " *" appended. Any
        // other value leaves it plain.
        String methodTabName = getBaseContext().getResources().getString(R.string.nav_method) + (MethodStepAdapter.globalTimerStatus == 100 ? " *" : "");
        (tabLayout.getTabAt(METHOD_TAB_INDEX)).setText(methodTabName);
    }

    /**
     * Shows the batch count in the bread tab title when above one: with INT_BREAD_BATCH_NUMBER at
     * 3 the title is the nav_bread text plus " (x3)", and with 1, 0 or less it is the plain text.
     * Called at startup and after a recipe is loaded.
     */
    public void updateBreadTabTitle() {
        String breadTabName = getBaseContext().getResources().getString(R.string.nav_bread);
        int numberOfBatches = UserConfig.getInstance().getInt("INT_BREAD_BATCH_NUMBER");
        breadTabName = breadTabName + (numberOfBatches > 1 ? " (x" + numberOfBatches + ")" : "");
        (tabLayout.getTabAt(BREAD_TAB_INDEX)).setText(breadTabName);
    }

    /**
     * Shows the help showcase of the Bread tab; step 0, the only one, is its intro.
     */
    public void showBreadShowcase(int step) {
        // Content text is drawn with an anti-aliased paint in the showcase text color and size
        // taken from resources.
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.app_color_SHOWCASE_Text));
        textPaint.setTextSize(getResources().getDimension(R.dimen.showcase_size));

        // No target is set, so the showcase shows its text without highlighting any view; a touch
        // outside hides it.
        ShowcaseView showcaseView = new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setTarget(Target.NONE)
                .setContentTextPaint(textPaint)
                .setStyle(R.style.BreadRecipedShowcaseTheme)
                .hideOnTouchOutside()
                .build();
        showcaseView.setButtonText(getResources().getString(R.string.help_dismiss_button_title));

        // Dismiss button at the bottom left, with the button margin on every side
        int margin = (int) getResources().getDimension(R.dimen.button_margin);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        showcaseView.setButtonPosition(layoutParams);
        showcaseView.setContentText(getResources().getString(R.string.help_bread_intro));
        showcaseView.show();
    }

    /**
     * Writes the current recipe settings as one 18-field comma-separated record into
     * savedRecipeSlots[0], persists it under S_SAVE_SLOT_1 and shows a short confirmation. Every
     * value is read from UserConfig, so what is saved is whatever the pages last stored there.
     */
    public void saveRecipe() {
        // format of recipe
        // 0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17
        // 0 - weight 1
        // 1 - percent flour 1
        // 2 - percent flour 1 type
        // 3 - percent flour 2
        // 4 - percent flour 2 type
        // 5 - percent ferment
        // 6 - ferment parameter
        // 7 - percent water
        // 8 - percent yeast
        // 9 - percent yeast type
        // 10 - percent salt
        // 11 - dough temperature
        // 12 - manual dough temperature flag
        // 13 - fermentation temperature
        // 14 - fermentation time
        // 15 - ambient temperature
        // 16 - ferment temperature
        // 17 - number of batches
        recipeSavedFlag = true;
        //Collect user input and converted values from User-Config
        int breadWeight = UserConfig.getInstance().getInt("INT_BREAD_WEIGHT");
        // The values are gathered in a different order from the record, but the join below puts
        // them in the listed order, flour percent before flour type, which is what
        // BreadCalculator.loadBreadParameters is given back.
        int flour1Percent = UserConfig.getInstance().getInt("INT_FLOUR1_PERCENT");
        int flour2Percent = UserConfig.getInstance().getInt("INT_FLOUR2_PERCENT");
        int flour1Type = UserConfig.getInstance().getInt("INT_FLOUR1_TYPE");
        int flour2Type = UserConfig.getInstance().getInt("INT_FLOUR2_TYPE");
        // Doubles go through Double.toString, which always uses a dot, so a decimal never adds a
        // comma to the record; 1.5 is written as 1.5 whatever the device locale.
        double yeastPercent = UserConfig.getInstance().getDouble("D_YEAST_PERCENT");
        int yeastType = UserConfig.getInstance().getInt("INT_YEAST_TYPE");
        double saltPercent = UserConfig.getInstance().getDouble("D_SALT_PERCENT");
        int hydrationPercent = UserConfig.getInstance().getInt("INT_HYDRATION_PERCENT");
        int fermentPercent = UserConfig.getInstance().getInt("INT_FERMENT_PERCENT");
        int fermentType = UserConfig.getInstance().getInt("INT_FERMENT_TYPE");
        int fermentationTemperature = UserConfig.getInstance().getInt("INT_FERMENTATION_TEMPERATURE");
        int doughTemperature = UserConfig.getInstance().getInt("INT_DOUGH_TEMPERATURE");
        double fermentFermentationTime = UserConfig.getInstance().getDouble("D_FERMENT_FERMENTATION_TIME");
        int ambientTemperature = UserConfig.getInstance().getInt("INT_AMBIENT_TEMPERATURE");
        int fermentTemperature = UserConfig.getInstance().getInt("INT_FERMENT_TEMPERATURE");
        int batchNumber = UserConfig.getInstance().getInt("INT_BREAD_BATCH_NUMBER");
        // Takes one comma-separated part of the fermentType entry of list_of_ferments_parameters,
        // chosen by BreadFragment.codeIndex. Both indexes must fall inside the array and inside
        // that entry's parts, or this throws before anything is saved. Because the value is a piece
        // of a comma split, it holds no comma, so the record keeps its field count.
        String activeFerment = getApplicationContext().getResources().getStringArray(R.array.list_of_ferments_parameters)[fermentType].split(",")[BreadFragment.codeIndex].trim();
        // Joined in the order of the format comment, index 0 to 17; for example a 1000 g bread
        // with one batch starts with "1000," and ends with ",1".
        savedRecipeSlots[0] =
                Integer.toString(breadWeight) + "," +
                        Integer.toString(flour1Percent) + "," +
                        Integer.toString(flour1Type) + "," +
                        Integer.toString(flour2Percent) + "," +
                        Integer.toString(flour2Type) + "," +
                        Integer.toString(fermentPercent) + "," +
                        activeFerment + "," +
                        Integer.toString(hydrationPercent) + "," +
                        Double.toString(yeastPercent) + "," +
                        Integer.toString(yeastType) + "," +
                        Double.toString(saltPercent) + "," +
                        Integer.toString(doughTemperature) + "," +
                        (manualDoughTemperature ? "1" : "0") + "," +
                        Integer.toString(fermentationTemperature) + "," +
                        Double.toString(fermentFermentationTime) + "," +
                        Integer.toString(ambientTemperature) + "," +
                        Integer.toString(fermentTemperature) + "," +
                        Integer.toString(batchNumber);
        // Only slot 0 is persisted, under the same key that loadRecipe reads.
        UserConfig.getInstance().setString("S_SAVE_SLOT_1", savedRecipeSlots[0]);
        DebugLog.log("String SAVE = " + savedRecipeSlots[0], 200);
        // The snackbar is anchored to the activity's content view.
        SnackbarHelper.showShortInfo(findViewById(android.R.id.content), getApplicationContext(), getResources().getString(R.string.activity_Bread_Saved));
    }

    /**
     * loadRecipe
     *
     * @return - true if loading is ok, else false
     */
    public boolean loadRecipe() {
        // Returns false with a warning when no record is stored, and with the same warning plus "
        // *" when the record is too short. String.split drops trailing empty parts, so a record
        // ending in commas counts fewer fields: "a,b,," splits into 2.
        if (!UserConfig.getInstance().getString("S_SAVE_SLOT_1").equals("")) {
            //Retrieve saved parameters
            savedRecipeSlots[0] = UserConfig.getInstance().getString("S_SAVE_SLOT_1");
            System.out.println(">>>>> StoreString length = " + savedRecipeSlots[0].split(",").length);
            // More than 14 parts means at least 15; an 18-field record from saveRecipe passes,
            // while one of 14 fields goes to the warning branch.
            if (savedRecipeSlots[0].split(",").length > 14) {
                // Loads the values back, then refreshes the bread title for the batch count and
                // redraws the selected page before the confirmation appears.
                BreadCalculator.loadBreadParameters(savedRecipeSlots, 0, 0, 0, getApplicationContext(), findViewById(android.R.id.content));
                updateBreadTabTitle();
                refreshTabContent(tabLayout.getSelectedTabPosition());
                // The confirmation is delayed 600 ms, and cancelling inside the task ends the
                // Timer after its single run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        SnackbarHelper.showShortInfo(findViewById(android.R.id.content), getApplicationContext(), getResources().getString(R.string.activity_Bread_Loaded));
                        timer.cancel();
                    }
                }, 600);
                return true;
            } else {
                SnackbarHelper.showWarning(findViewById(android.R.id.content), getApplicationContext(), getResources().getString(R.string.activity_Warning_Bread_Loaded) + " *");
                return false;
            }
        } else {
            SnackbarHelper.showWarning(findViewById(android.R.id.content), getApplicationContext(), getResources().getString(R.string.activity_Warning_Bread_Loaded));
            return false;
        }
    }

    /**
     * Back works in layers: an open main menu is closed first, then an open home menu; on the home
     * tab a yes/no dialog asks before leaving, and on any other tab Back selects the home tab
     * instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (mainFabMenuOpen) {
            collapseFabMenu();
        } else if (homeFabMenuOpen) {
            collapseHomeFabMenu();
        } else if (tabLayout.getSelectedTabPosition() == HOME_TAB_INDEX) {
            AlertDialog.Builder dialogBuilderAdd = new AlertDialog.Builder(BreadActivity.this);
            LayoutInflater inflaterAdd = getLayoutInflater();
            View dialogViewAdd = inflaterAdd.inflate(R.layout.alert_dialog_custo_yes_no, null);
            dialogBuilderAdd.setView(dialogViewAdd);
            final AlertDialog returnMethodDialog = dialogBuilderAdd.create();
            // No title, a custom window animation and a transparent background, so only the
            // inflated layout shows.
            returnMethodDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            returnMethodDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            returnMethodDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView dialogTextviewCancel = (TextView) dialogViewAdd.findViewById(R.id.textViewCancel);
            TextView dialogTextviewOK = (TextView) dialogViewAdd.findViewById(R.id.textViewOk);

            // Confirming sends the task to the back and ends the process, so the static state in
            // this class starts over on the next launch.
            dialogTextviewOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit dialog method
                    BreadActivity.this.moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            });

            // Cancel dialog method
            dialogTextviewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnMethodDialog.cancel();
                }
            });

            returnMethodDialog.show();

        } else {
            // Go back to Home tab
            (tabLayout.getTabAt(HOME_TAB_INDEX)).select();
        }
    }

    /**
     * Handles a click on any drawer switch row. Each click writes all six switch states to
     * UserConfig, not only the clicked one, then redraws the shown page. The stored automatic
     * temperature option still holds its old value when the checks below run, which is how a
     * change of that switch is detected.
     */
    @Override
    public void onClick(View view) {
        DebugLog.log("Bread Activity - On TAB click START =" + view.getId(), 200);
        DebugLog.log("Bread Activity - R.id.nav_item_switch_help 2131362038", 200);
        boolean temperatureMode = UserConfig.getInstance().getBoolean("B_OPTION_USE_AUTOMATIC_TEMPERATURE");
        int savedTemperature = UserConfig.getInstance().getInt("INT_SAVED_AMBIENT_TEMPERATURE");
        int currentTemperature = UserConfig.getInstance().getInt("INT_AMBIENT_TEMPERATURE");

        // Off to on: the ambient temperature in use is kept in INT_SAVED_AMBIENT_TEMPERATURE. If
        // the stored mode is already on, nothing is saved, so a click on another row leaves the
        // saved value alone.
        if (autoTemperatureSwitch.isChecked() && !temperatureMode) {
            // Keep the current ambient temperature before automatic mode takes over
            UserConfig.getInstance().setInt("INT_SAVED_AMBIENT_TEMPERATURE", currentTemperature);
            savedTemperature = UserConfig.getInstance().getInt("INT_SAVED_AMBIENT_TEMPERATURE");
        }

        // On to off: the value saved when auto mode started is put back, so a manual 20 degrees
        // that the sensor later changed returns to 20.
        if (!autoTemperatureSwitch.isChecked() && temperatureMode) {
            // Reload initial temperature after auto-temperature mode is off
            UserConfig.getInstance().setInt("INT_AMBIENT_TEMPERATURE", savedTemperature);
        }

        // Must come after the two checks above, since the write of the automatic temperature
        // option overwrites the old mode they compare against.
        UserConfig.getInstance().setBoolean("B_OPTION_USE_FAHRENHEIT", fahrenheitSwitch.isChecked());
        UserConfig.getInstance().setBoolean("B_OPTION_FOLD_DOUGH", foldDoughSwitch.isChecked());
        UserConfig.getInstance().setBoolean("B_OPTION_PREFERMENT_PERCENT_FLOUR", prefermentSwitch.isChecked());
        UserConfig.getInstance().setBoolean("B_OPTION_USE_FOOD_MIXER", foodMixerSwitch.isChecked());
        UserConfig.getInstance().setBoolean("B_OPTION_USE_AUTOMATIC_TEMPERATURE", autoTemperatureSwitch.isChecked());
        UserConfig.getInstance().setBoolean("B_OPTION_SHOWCASE_ACTIVE", showcaseSwitch.isChecked());

        // The redraw runs after every option is stored, so the page sees the new settings.
        refreshTabContent(tabLayout.getSelectedTabPosition());

        DebugLog.log("Bread Activity - On TAB click END", 200);
    }

    /**
     * Sets up the screen in a fixed order: window flag and layout, screen metrics, UserConfig, the
     * temperature sensor, both floating menus, the drawer and its switches, then the pager and
     * tabs, and finally the launch intent. Views are looked up only after setContentView, and the
     * switches are synced only after the showcase listener is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Debug logging is turned off at each creation, before the log calls below.
        DebugLog.enabled = false;
        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DebugLog.log("Activity - OnCreate", 200);
        setContentView(R.layout.bread_activity);

        // Pixel size comes from the default display; dp values and density come from the resource
        // configuration.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeightPx = metrics.heightPixels;
        screenWidthPx = metrics.widthPixels;
        Configuration configuration = getResources().getConfiguration();
        screenHeightDp = configuration.screenHeightDp;
        densityDpi = configuration.densityDpi;
        // Density scale over the 160 dpi baseline, then damped: 480 dpi gives 3.0 and a ratio of
        // 0.75 + 3/12 = 1.0, while 160 dpi gives 0.75 + 1/12, about 0.833.
        screenRatio = densityDpi / 160.0;
        screenRatio = 0.75 + screenRatio / 12;
        smallestScreenWidthDp = configuration.smallestScreenWidthDp;
        System.out.println(">>> Screen Height dp = " + screenHeightDp + " / Smallest Width SW = " + smallestScreenWidthDp + " / DPI = " + densityDpi + " / Ratio = " + screenRatio);

        // Formats with at most one decimal and half-even rounding, using the locale's decimal
        // separator; 1.5 already has one decimal, so its digits are logged unchanged.
        DecimalFormat df = new DecimalFormat("###.#");
        df.setRoundingMode(RoundingMode.HALF_EVEN);
        Log.v("->", df.format(1.5));

        //Loading of the animations for dialog
        zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anime_dialog_zoom_in);
        zoomOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anime_dialog_zoom_out);

        // Instantiation of user configurator
        if (!UserConfig.initialized) {
            // only if user config is unknown
            UserConfig.getInstance().initialize(getApplicationContext());
        }

        // From here on UserConfig is initialized, which the option reads further down rely on; the
        // hour labels come from resources so they follow the device language.
        unitHourLabel = getApplicationContext().getResources().getString(R.string.unit_text_hour);
        unitHoursLabel = getApplicationContext().getResources().getString(R.string.unit_text_hours);
        // Reset on every creation, including recreation after a rotation, since the static values
        // outlive the previous activity.
        initBreadWidgets = true;
        initIngredientTemperatures = true;
        DebugLog.log("Bread Activity - Init variables set to true", 100);

        DebugLog.log("Bread Activity - OnCreate ", 200);
        // The start page is chosen from a fixed key compared case-insensitively; a key matching
        // none of the checks falls back to the home tab.
        String strTabToOpen = KEY_TAB_0;
        int initialTab;
        if (strTabToOpen.equalsIgnoreCase(KEY_TAB_1)) {
            // Jump to Home
            initialTab = HOME_TAB_INDEX;
        } else if (strTabToOpen.equalsIgnoreCase(KEY_TAB_1)) {
            initialTab = BREAD_TAB_INDEX;
        } else if (strTabToOpen.equalsIgnoreCase(KEY_TAB_2)) {
            initialTab = INGREDIENTS_TAB_INDEX;
        } else if (strTabToOpen.equalsIgnoreCase(KEY_TAB_3)) {
            initialTab = METHOD_TAB_INDEX;
        } else {
            // Jump to Home
            initialTab = HOME_TAB_INDEX;
        }
        // Used once the pager exists, to show the start page and to set the menus for it.
        selectedTabIndex = initialTab;

        Log.v("->", df.format(1.5));

        // Set before the pager and its pages are created further down.
        BreadIngredientsFragment.ingredientsReady = true;

        // Active Listener for device's sensors
        if (!sensorsListenerStarted) {
            DebugLog.log("Home fragment - Call SensorsListener ", 200);

            // Only the first creation in a process builds the sensor listener, with the
            // application context so it is not bound to this activity instance.
            sensorsListener = new TemperatureSensor(getApplicationContext());
            sensorsListenerStarted = true;
        }

        /* Action Button - Start */
        fabLayout1 = (LinearLayout) findViewById(R.id.fabLayout1);
        fabLayout2 = (LinearLayout) findViewById(R.id.fabLayout2);
        fabLayout3 = (LinearLayout) findViewById(R.id.fabLayout3);
        fabLayout4 = (LinearLayout) findViewById(R.id.fabLayout4);
        fabLayout5 = (LinearLayout) findViewById(R.id.fabLayout5);
        // Main menu: mainFab toggles it, the backdrop closes it, and each action button closes the
        // menu before acting, so the menu is already collapsing when the drawer, a snackbar or the
        // share appears.
        mainFab = (FloatingActionButton) findViewById(R.id.fab);
        drawerFab = (FloatingActionButton) findViewById(R.id.fab1);
        saveFab = (FloatingActionButton) findViewById(R.id.fab2);
        loadFab = (FloatingActionButton) findViewById(R.id.fab3);
        helpFab = (FloatingActionButton) findViewById(R.id.fab4);
        shareFab = (FloatingActionButton) findViewById(R.id.fab5);
        fabBGLayout = findViewById(R.id.fabBGLayout);

        mainFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mainFabMenuOpen) {
                    expandFabMenu();
                } else {
                    collapseFabMenu();
                }
            }
        });

        fabBGLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFabMenu();
            }
        });

        drawerFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFabMenu();
                //Open Show Drawer Menu
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        saveFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFabMenu();
                saveRecipe();
            }
        });

        loadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFabMenu();
                // The bread page is selected only when loading succeeded; on failure the warning
                // shows over the current page.
                boolean loadStatus = loadRecipe();
                if (loadStatus) {
                    (tabLayout.getTabAt(BREAD_TAB_INDEX)).select();
                }

            }
        });

        // The help button only closes the menu.
        helpFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFabMenu();
            }
        });

        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFabMenu();
                // The share texts are rebuilt from the current recipe, whichever tab is shown
                ((BreadIngredientsFragment) viewPager.getAdapter().instantiateItem(viewPager, INGREDIENTS_TAB_INDEX)).computeWeight(BreadFragment.computeMode, "share");
                ((MethodFragment) viewPager.getAdapter().instantiateItem(viewPager, METHOD_TAB_INDEX)).refreshStepList();
                ShareHelper.share(v, getApplicationContext());
            }
        });

        /* Home Action Button */
        homeFabLayout1 = (LinearLayout) findViewById(R.id.fabLayout1_home);
        homeFabLayout2 = (LinearLayout) findViewById(R.id.fabLayout2_home);
        homeFabLayout3 = (LinearLayout) findViewById(R.id.fabLayout3_home);
        homeFabLayout4 = (LinearLayout) findViewById(R.id.fabLayout4_home);
        homeFabLayout5 = (LinearLayout) findViewById(R.id.fabLayout5_home);
        // Home menu: the same five actions as the main menu, using the home-menu flag and rows.
        homeMainFab = (FloatingActionButton) findViewById(R.id.fab_home);
        homeFab1 = (FloatingActionButton) findViewById(R.id.fab1_home);
        homeFab2 = (FloatingActionButton) findViewById(R.id.fab2_home);
        homeFab3 = (FloatingActionButton) findViewById(R.id.fab3_home);
        homeFab4 = (FloatingActionButton) findViewById(R.id.fab4_home);
        homeFab5 = (FloatingActionButton) findViewById(R.id.fab5_home);
        homeFabBGLayout = findViewById(R.id.fabBGLayout_home);
        homeFabTarget = new ViewTarget(homeMainFab);

        homeMainFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!homeFabMenuOpen) {
                    expandHomeFabMenu();
                } else {
                    collapseHomeFabMenu();
                }
            }
        });

        homeFabBGLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseHomeFabMenu();
            }
        });

        homeFab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseHomeFabMenu();
                //Open Show Drawer Menu
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        homeFab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseHomeFabMenu();
                saveRecipe();
            }
        });

        homeFab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseHomeFabMenu();
                boolean loadStatus = loadRecipe();
                if (loadStatus) {
                    (tabLayout.getTabAt(BREAD_TAB_INDEX)).select();
                }

            }
        });

        // The home help button only closes the home menu.
        homeFab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseHomeFabMenu();
            }
        });

        // Share from the home menu does the same rebuild of the ingredients and step list as the
        // main share button before sharing.
        homeFab5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseHomeFabMenu();
                ((BreadIngredientsFragment) viewPager.getAdapter().instantiateItem(viewPager, INGREDIENTS_TAB_INDEX)).computeWeight(BreadFragment.computeMode, "share");
                ((MethodFragment) viewPager.getAdapter().instantiateItem(viewPager, METHOD_TAB_INDEX)).refreshStepList();
                ShareHelper.share(v, getApplicationContext());
            }
        });
        /* Action Button - End */

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Each switch sits in the action view of a drawer menu item; its SwitchCompat is found by
        // the shared switcher id inside that view.
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        View markupFahrenheit = MenuItemCompat.getActionView(menu.findItem(R.id.nav_item_switch_unit_degree));
        View markupFoldDough = MenuItemCompat.getActionView(menu.findItem(R.id.nav_item_switch_fold_dough));
        View markupPreferment = MenuItemCompat.getActionView(menu.findItem(R.id.nav_item_switch_preferment_percent_flour));
        View markupFoodMixer = MenuItemCompat.getActionView(menu.findItem(R.id.nav_item_switch_food_mixer));
        View markupAutoTemperature = MenuItemCompat.getActionView(menu.findItem(R.id.nav_item_switch_device_automatic_temperature));
        View markupHelp = MenuItemCompat.getActionView(menu.findItem(R.id.nav_item_switch_help));

        String[] measurementUnits = getResources().getStringArray(R.array.list_of_units);
        // The position is stored as WEIGHT_UNIT and restored at startup from the unit flags, which
        // outlive a restart, so list_of_units must stay in the order grams, ounces, US as handled
        // below.
        Spinner spinner = (Spinner) navigationView.getMenu().findItem(R.id.nav_item_spinner_units).getActionView();
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, measurementUnits));
        // Restores the position from the unit flags: grams gives 0, ounces gives 1, and anything
        // else gives 2, including all flags false.
        spinner.setSelection(UserConfig.getInstance().getBoolean("B_OPTION_USE_GRAMS") ? 0 : (UserConfig.getInstance().getBoolean("B_OPTION_USE_OUNCES") ? 1 : 2));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each position sets WEIGHT_UNIT and exactly one of the three unit flags, so the
                // restore above finds a single flag set once a choice has been made.
                if (position == 0) {
                    UserConfig.getInstance().setInt("WEIGHT_UNIT", 0);
                    UserConfig.getInstance().setBoolean("B_OPTION_USE_GRAMS", true);
                    UserConfig.getInstance().setBoolean("B_OPTION_USE_OUNCES", false);
                    UserConfig.getInstance().setBoolean("B_OPTION_USE_US", false);
                } else if (position == 1) {
                    UserConfig.getInstance().setInt("WEIGHT_UNIT", 1);
                    UserConfig.getInstance().setBoolean("B_OPTION_USE_GRAMS", false);
                    UserConfig.getInstance().setBoolean("B_OPTION_USE_OUNCES", true);
                    UserConfig.getInstance().setBoolean("B_OPTION_USE_US", false);
                } else if (position == 2) {
                    UserConfig.getInstance().setInt("WEIGHT_UNIT", 2);
                    UserConfig.getInstance().setBoolean("B_OPTION_USE_GRAMS", false);
                    UserConfig.getInstance().setBoolean("B_OPTION_USE_OUNCES", false);
                    UserConfig.getInstance().setBoolean("B_OPTION_USE_US", true);
                }
                // The redraw runs whatever the position, so weights are shown again in the chosen
                // unit.
                refreshTabContent(tabLayout.getSelectedTabPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Part used to personalize the navigation drawer switches
        fahrenheitSwitch = (SwitchCompat) markupFahrenheit.findViewById(R.id.switcher);
        foldDoughSwitch = (SwitchCompat) markupFoldDough.findViewById(R.id.switcher);
        prefermentSwitch = (SwitchCompat) markupPreferment.findViewById(R.id.switcher);
        foodMixerSwitch = (SwitchCompat) markupFoodMixer.findViewById(R.id.switcher);
        autoTemperatureSwitch = (SwitchCompat) markupAutoTemperature.findViewById(R.id.switcher);
        showcaseSwitch = (SwitchCompat) markupHelp.findViewById(R.id.switcher);

        // The clicks go to this activity's onClick, which stores all switch states at once.
        markupFahrenheit.setOnClickListener(this);
        markupFoldDough.setOnClickListener(this);
        markupPreferment.setOnClickListener(this);
        markupFoodMixer.setOnClickListener(this);
        markupAutoTemperature.setOnClickListener(this);
        markupHelp.setOnClickListener(this);

        // Turning the showcase switch on sets all seven help pending flags, clears
        // HomeFragment.animationLaunchedOnce so the home animation can run again, and closes the
        // drawer. Turning it off does nothing here.
        showcaseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    DebugLog.log("Bread Activity - NavigationDrawer Switch7 checked", 200);
                    pauseHelpPending = true;
                    resetHelpPending = true;
                    methodHelpPending = true;
                    unusedHelpPending = true;
                    homeHelpPending = true;
                    breadHelpPending = true;
                    ingredientsHelpPending = true;
                    HomeFragment.animationLaunchedOnce = false;
                    drawerLayout.closeDrawer(Gravity.START);
                }
            }
        });

        // Sync values
        fahrenheitSwitch.setChecked(UserConfig.getInstance().getBoolean("B_OPTION_USE_FAHRENHEIT"));
        foldDoughSwitch.setChecked(UserConfig.getInstance().getBoolean("B_OPTION_FOLD_DOUGH"));
        prefermentSwitch.setChecked(UserConfig.getInstance().getBoolean("B_OPTION_PREFERMENT_PERCENT_FLOUR"));
        foodMixerSwitch.setChecked(UserConfig.getInstance().getBoolean("B_OPTION_USE_FOOD_MIXER"));
        autoTemperatureSwitch.setChecked(UserConfig.getInstance().getBoolean("B_OPTION_USE_AUTOMATIC_TEMPERATURE"));
        // Syncing runs after the showcase listener is set: when the stored option is on and
        // setChecked(true) moves the switch from unchecked, the listener fires, so all help flags
        // are set again and the drawer is told to close at startup.
        showcaseSwitch.setChecked(UserConfig.getInstance().getBoolean("B_OPTION_SHOWCASE_ACTIVE"));

        // Read after the sensor listener is created above; with no sensor the automatic
        // temperature switch is disabled but keeps the state it was synced to.
        if (!TemperatureSensor.sensorAvailable) {
            autoTemperatureSwitch.setEnabled(false);
        }

        // Needs navigationView, which is assigned above.
        setupNavigationDrawer();

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // An offscreen limit of 3 keeps all four pages held from any position, so the refresh and
        // share calls through instantiateItem get the existing fragments.
        if (viewPager != null) {
            setupViewPager(viewPager);
            viewPager.setOffscreenPageLimit(3);
            viewPager.setCurrentItem(selectedTabIndex);
        }

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tabs are built from the adapter, so their order and titles come from setupViewPager; the
        // home page title is empty and gets the icon instead.
        tabLayout.setupWithViewPager(viewPager);
        (tabLayout.getTabAt(HOME_TAB_INDEX)).setIcon(tabIcons[HOME_TAB_INDEX]);
        // The tab strip is taken as TabLayout's first child, and setting the home tab's weight to
        // 0.5 narrows it against tabs of larger weight.
        LinearLayout tabs = (LinearLayout) tabLayout.getChildAt(0);
        LinearLayout tab = (LinearLayout) tabs.getChildAt(HOME_TAB_INDEX);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
        layoutParams.weight = 0.5f;
        tab.setLayoutParams(layoutParams);
        // The title updates need the tabs, so they run after setupWithViewPager.
        updateBreadTabTitle();
        updateMethodTabTitle();
        updateTabVisibility(selectedTabIndex);

        // super.onTabSelected moves the pager; the menus switch at once, and the page refresh
        // waits tabSwitchDelayMs, 150 ms by default, on a Handler of the main thread.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                super.onTabSelected(tab);
                DebugLog.log("BreadActivity - OnTabSelected: " + tab.getPosition(), 200);
                selectedTabIndex = tab.getPosition();
                updateTabVisibility(selectedTabIndex);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshTabContent(tab.getPosition());
                    }
                }, tabSwitchDelayMs);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });
        // The launch intent is handled last, after every view exists; later intents arrive through
        // onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // globalTimerStatus is static, so it is restored from the bundle after the process is
        // recreated. Bundle.getInt returns 0 if the key is missing.
        MethodStepAdapter.globalTimerStatus = savedInstanceState.getInt("Saved_globalStatusTimer");
    }

    /**
     * Stores the static timer status so that onRestoreInstanceState can put it back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Saved_globalStatusTimer", MethodStepAdapter.globalTimerStatus);
    }

    /**
     * Page order here defines the tab indexes: home 0, bread 1, ingredients 2, method 3, matching
     * the *_TAB_INDEX fields.
     */
    private void setupViewPager(ViewPager viewPager) {
        DebugLog.log("Activity - setupViewPager ", 200);
        BreadPagerAdapter adapter = new BreadPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new HomeFragment(), "");
        adapter.addFragment(new BreadFragment(), getBaseContext().getResources().getString(R.string.nav_bread));
        adapter.addFragment(new BreadIngredientsFragment(), getBaseContext().getResources().getString(R.string.nav_ingredients));
        adapter.addFragment(new MethodFragment(), getBaseContext().getResources().getString(R.string.nav_method));
        viewPager.setAdapter(adapter);
    }

    /**
     * INVISIBLE keeps the tab strip's space in the layout while the home page shows; only one of
     * the two main buttons is visible at a time.
     */
    private void updateTabVisibility(int tabIndex) {
        if (tabIndex == HOME_TAB_INDEX) {
            hideMainFab();
            showHomeFab();
            tabLayout.setVisibility(View.INVISIBLE);
        } else {
            hideHomeFab();
            showMainFab();
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    // Handling the received Intents for incoming Web links
    private void handleIntent(Intent intent) {
        // Only ACTION_VIEW intents with a data URI enter the branch, and the last path segment of
        // that URI is appended to a fixed base URI.
        String appLinkAction = intent.getAction();
        Uri appLinkData = intent.getData();
        if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null) {
            String incomingLink = appLinkData.getLastPathSegment();
            final String appLinkData_ = "content://https://site.example/links/";
            Uri appData = Uri.parse(appLinkData_).buildUpon()
                    .appendPath(incomingLink)
                    .build();
        }
    }

    /**
     * The drawer's item listener only closes the drawer; switch rows work through their own click
     * listeners and the unit spinner through its selection listener.
     */
    private void setupNavigationDrawer() {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        DebugLog.log("Bread Activity - NavigationDrawer selected item", 200);
                        //Close Show Drawer Menu
                        drawerLayout.closeDrawer(Gravity.START);
                        return true;
                    }
                });
    }

    private void showHomeFab() {
        homeMainFab.setVisibility(View.VISIBLE);
    }

    private void hideHomeFab() {
        homeMainFab.setVisibility(View.GONE);
    }

    /**
     * Opens the home menu: rows 1, 2, 3 and 5 are shown and slid upward by the standard_pos1 to
     * standard_pos4 offsets while the button turns 180 degrees. The duration also holds for the
     * rotation, since animate() returns the same animator for a view.
     */
    private void expandHomeFabMenu() {
        homeFabMenuOpen = true;
        homeFabLayout1.setVisibility(View.VISIBLE);
        homeFabLayout2.setVisibility(View.VISIBLE);
        homeFabLayout3.setVisibility(View.VISIBLE);
        homeFabLayout5.setVisibility(View.VISIBLE);
        homeFabBGLayout.setVisibility(View.VISIBLE);
        homeMainFab.animate().setDuration(400);
        homeMainFab.animate().rotationBy(180);
        homeFabLayout1.animate().translationY(-getResources().getDimension(R.dimen.standard_pos1));
        homeFabLayout2.animate().translationY(-getResources().getDimension(R.dimen.standard_pos2));
        homeFabLayout3.animate().translationY(-getResources().getDimension(R.dimen.standard_pos3));
        homeFabLayout5.animate().translationY(-getResources().getDimension(R.dimen.standard_pos4));
    }

    /**
     * Marks the home menu closed at once, slides the rows back and turns the button back by 180
     * degrees, so opening and closing cancel out. Rows are hidden only when row 4's slide ends and
     * the menu is still closed, so a reopen during the 400 ms keeps them visible.
     */
    private void collapseHomeFabMenu() {
        homeFabMenuOpen = false;
        homeFabBGLayout.setVisibility(View.GONE);
        homeMainFab.animate().setDuration(400);
        homeMainFab.animate().rotationBy(-180);
        homeFabLayout1.animate().translationY(0);
        homeFabLayout2.animate().translationY(0);
        homeFabLayout3.animate().translationY(0);
        // The listener stays on row 4's animator, so later animations of that row run it too.
        homeFabLayout4.animate().translationY(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!homeFabMenuOpen) {
                            homeFabLayout1.setVisibility(View.GONE);
                            homeFabLayout2.setVisibility(View.GONE);
                            homeFabLayout3.setVisibility(View.GONE);
                            homeFabLayout4.setVisibility(View.GONE);
                            homeFabLayout5.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

        homeFabLayout5.animate().translationY(0);
    }

    private void showMainFab() {
        mainFab.setVisibility(View.VISIBLE);
    }

    private void hideMainFab() {
        mainFab.setVisibility(View.GONE);
    }

    /**
     * Works like expandHomeFabMenu, but the rows slide downward by positive offsets.
     */
    private void expandFabMenu() {
        mainFabMenuOpen = true;
        fabLayout1.setVisibility(View.VISIBLE);
        fabLayout2.setVisibility(View.VISIBLE);
        fabLayout3.setVisibility(View.VISIBLE);
        fabLayout5.setVisibility(View.VISIBLE);
        fabBGLayout.setVisibility(View.VISIBLE);
        mainFab.animate().setDuration(400);
        mainFab.animate().rotationBy(180);
        fabLayout1.animate().translationY(getResources().getDimension(R.dimen.standard_pos1));
        fabLayout2.animate().translationY(getResources().getDimension(R.dimen.standard_pos2));
        fabLayout3.animate().translationY(getResources().getDimension(R.dimen.standard_pos3));
        fabLayout5.animate().translationY(getResources().getDimension(R.dimen.standard_pos4));
    }

    /**
     * Works like collapseHomeFabMenu, with the main menu's flag and rows.
     */
    private void collapseFabMenu() {
        mainFabMenuOpen = false;
        fabBGLayout.setVisibility(View.GONE);
        mainFab.animate().setDuration(400);
        mainFab.animate().rotationBy(-180);
        fabLayout1.animate().translationY(0);
        fabLayout2.animate().translationY(0);
        fabLayout3.animate().translationY(0);
        fabLayout4.animate().translationY(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!mainFabMenuOpen) {
                            fabLayout1.setVisibility(View.GONE);
                            fabLayout2.setVisibility(View.GONE);
                            fabLayout3.setVisibility(View.GONE);
                            fabLayout4.setVisibility(View.GONE);
                            fabLayout5.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
        fabLayout5.animate().translationY(0);
    }

    /**
     * Closing the drawer and returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        //Close Show Drawer Menu
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Holds the four pages in a fixed list, so getItem returns the same instance each time. Titles
     * sit in a parallel list that addFragment fills together with the pages, so an index means the
     * same page in both.
     */
    static class BreadPagerAdapter extends FragmentPagerAdapter {
        private final List<BaseFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public BreadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(BaseFragment baseFragment, String title) {
            fragments.add(baseFragment);
            titles.add(title);
        }

        /**
         * Throws IndexOutOfBoundsException for a position that was never added.
         */
        public BaseFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }
    }

}
