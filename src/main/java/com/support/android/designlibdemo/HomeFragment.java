package com.support.android.designlibdemo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.support.android.designlibdemo.core.BaseFragment;
import com.support.android.designlibdemo.core.fermentation.BreadCalculator;
import com.support.android.designlibdemo.settings.UserConfig;
import com.support.android.designlibdemo.utils.DebugLog;
import com.support.android.designlibdemo.widgets.BasicBreadPickerDialogFragment;
import com.support.android.designlibdemo.widgets.CustoBreadPickerDialogFragment;
import com.tost.gilles.frenchbreadrecipemaker.R;

/**
 * Home tab content
 */
public class HomeFragment extends BaseFragment
        implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemSelectedListener {

    /**
     * Set in onStart() to 85% of the size reported by BasicBreadPickerDialogFragment; for example, a
     * width of 1080 gives 918.
     */
    public static int globalWidth;                              // global size for Home Fragment & Fragment Result
    public static int globalHeight;

    public static int unusedCode;
    public static int breadDelayCode = 100;

    /**
     * These request codes are routed by equality in onActivityResult: 200 for the basic picker,
     * 300 for the custom picker and 400 for the default bread. They are static and not final, so
     * they must stay distinct or a result lands in the wrong branch.
     */
    public static int requestBreadType = 200;
    public static int requestCustomBread = 300;
    public static int requestDefaultBread = 400;

    public static int requestCode500 = 500;
    public static int requestCode600 = 600;
    public static int requestCode700 = 700;

    /**
     * Both picker results clear this flag, and nothing in this class sets it back to true.
     */
    public static boolean defaultBreadInitialised = true;       //ensure initialisation only once
    /**
     * -1 stands for the default dough chosen with the third button. Otherwise it holds the basic
     * bread index, or valueOne for a custom bread.
     */
    public static int selectedBread = -1;

    public static boolean unusedFlag;
    public static boolean unusedEnabled = true;
    /**
     * Static, so it outlives a fragment instance. It is set only when the third appear animation
     * ends and cleared in onDestroy(). While it is true, the buttons are shown at once and the appear
     * sequence is not replayed.
     */
    public static boolean animationLaunchedOnce;

    private FirebaseAnalytics firebaseAnalytics;

    Animation zoomAnimChoice1, zoomAnimChoice2, zoomAnimChoice3;
    Animation appearAnimChoice1, appearAnimChoice2, appearAnimChoice3;

    public String versionName = ""; // Version Name
    private ImageButton unusedButton = null; // Unused button
    String tabTitle = BreadActivity.KEY_TAB_1; // Current tab name

    TextView versionText = null; // Version Text
    ImageButton choice1Button = null; // Choice 1 Button
    ImageButton choice2Button = null; // Choice 2 Button
    ImageButton choice3Button = null; // Choice 3 Button
    ImageView helpImage = null; // Helper Image
    View rootView; // Root View of the fragment

    FloatingActionButton fab = null; // FAB Button

    BasicBreadPickerDialogFragment breadPickerDialog = null; // Picker Dialog
    CustoBreadPickerDialogFragment threeTypePickerDialog = null; // Three type Picker Dialog

    // Flag set while the fragment view is created
    Boolean viewCreated = false;

    /**
     * Builds the view and prepares the animations without starting any. The appear sequence is
     * started later from onStart() or refreshContent(), once the view is in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Layout used for this tab
        View view = inflater.inflate(R.layout.home_fragment_v2, container, false);

        DebugLog.log("Home fragment - OnCreateView", 200);

        String myPackageName = getContext().getPackageName();
        // If the lookup fails, versionName keeps its previous value, which is empty on first
        // creation.
        try {
            versionName = getContext().getPackageManager().getPackageInfo(myPackageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {}

        // Get resource values for top title text size and screen width tag, and print them
        int textTopTitleSize = (int) getContext().getResources().getDimension(R.dimen.home_text_top_title);
        int  textStringSW = getContext().getResources().getInteger(R.integer.tag_dimens_string);

        System.out.println(">>> TextSize HomeFragment Top Title Size = " + textTopTitleSize);
        System.out.println(">>> Resource file Value Dimens SWDP Integer  = " + textStringSW);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        // Display text in HTML format
        TextView myHtmlTextTitle;
        myHtmlTextTitle = (TextView) view.findViewById(R.id.textView_choice1);
        String htmlData = getResources().getString(R.string.home_choice1_description);
        myHtmlTextTitle = (TextView) view.findViewById(R.id.textView_choice1);
        myHtmlTextTitle.setText(Html.fromHtml(htmlData), TextView.BufferType.SPANNABLE);

        htmlData = getResources().getString(R.string.home_choice2_description);
        myHtmlTextTitle = (TextView) view.findViewById(R.id.textView_choice2);
        myHtmlTextTitle.setText(Html.fromHtml(htmlData), TextView.BufferType.SPANNABLE);

        htmlData = getResources().getString(R.string.home_choice3_description);
        myHtmlTextTitle = (TextView) view.findViewById(R.id.textView_choice3);
        myHtmlTextTitle.setText(Html.fromHtml(htmlData), TextView.BufferType.SPANNABLE);

        // Version display
        versionText = (TextView) view.findViewById(R.id.textView3_app_version);
        // Gives "Version <name> (sw<integer>/dpi<density>)"; the integer comes from a resource
        // that differs per screen-width qualifier.
        versionText.setText("Version " + versionName+" (sw"+ textStringSW +"/dpi"+ BreadActivity.densityDpi+")");

        // Help button
        helpImage = (ImageView) view.findViewById(R.id.imageView_help);

        choice1Button = (ImageButton) view.findViewById(R.id.imageButtonChoice1);
        choice2Button = (ImageButton) view.findViewById(R.id.imageButtonChoice2);
        choice3Button = (ImageButton) view.findViewById(R.id.imageButtonChoice3);

            // Appear / Disappear animation
        DebugLog.log("Home fragment - OnCreated -  AnimationAlreadyLaunchedOnce = " + animationLaunchedOnce, 200);

        // Buttons stay hidden until their own appear animation ends and shows them. They would
        // otherwise flash before animating in.
        if (!animationLaunchedOnce) {
            choice1Button.setVisibility(View.INVISIBLE);
            choice2Button.setVisibility(View.INVISIBLE);
            choice3Button.setVisibility(View.INVISIBLE);
        } else {
            choice1Button.setVisibility(View.VISIBLE);
            choice2Button.setVisibility(View.VISIBLE);
            choice3Button.setVisibility(View.VISIBLE);
        }

        // Click listener to launch Picker dialog box
        choice1Button.setOnClickListener(this);
        choice2Button.setOnClickListener(this);
        choice3Button.setOnClickListener(this);
        helpImage.setOnClickListener(this);

        // Each button gets its own Animation instance because onAnimationEnd tells them apart by
        // identity. A shared instance would make every branch match the first test.
        zoomAnimChoice1 = AnimationUtils.loadAnimation(getContext(), R.anim.anime_zoom_in_out);
        zoomAnimChoice1.setAnimationListener(this);
        zoomAnimChoice2 = AnimationUtils.loadAnimation(getContext(), R.anim.anime_zoom_in_out);
        zoomAnimChoice2.setAnimationListener(this);
        zoomAnimChoice3 = AnimationUtils.loadAnimation(getContext(), R.anim.anime_zoom_in_out);
        zoomAnimChoice3.setAnimationListener(this);
        // Create Appear Animation
        appearAnimChoice1 = AnimationUtils.loadAnimation(getContext(), R.anim.anime_appear_zoom_rotate);
        appearAnimChoice2 = AnimationUtils.loadAnimation(getContext(), R.anim.anime_appear_zoom_rotate);
        appearAnimChoice3 = AnimationUtils.loadAnimation(getContext(), R.anim.anime_appear_zoom_rotate);
        // These listeners drive the chain: the end of each appear animation shows its button and
        // starts the next one.
        appearAnimChoice1.setAnimationListener(this);
        appearAnimChoice2.setAnimationListener(this);
        appearAnimChoice3.setAnimationListener(this);

        // Kept so onActivityResult can hand the layout to BreadCalculator.
        rootView = view;
        return view;
    }

    // Called when a picker dialog returns its result; the request code tells which one
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the two picker codes, data must be non-null; missing extras read as 0.
        if (requestCode == requestBreadType) {
            // Returning Intent data Basic bread
            int typeOfBread = data.getIntExtra("value", 0);
            // A basic bread passes its single index as all three parameters.
            selectedBread = typeOfBread;
            //Initialisation with the bread selected
            BreadCalculator.loadBreadParameters(getResources().getStringArray(R.array.list_of_bread_ingredients), typeOfBread, typeOfBread, typeOfBread, getContext(), rootView);
            // Parameters must be loaded before the recipe is computed from them.
            BreadCalculator.computeRecipe(100, getContext(), rootView);
            defaultBreadInitialised = false;
            // Reset manual dough temperature flag
            BreadActivity.manualDoughTemperature = false;
            DebugLog.log("Home Fragment - onActivityResult " + defaultBreadInitialised, 100);

            // Update Tab Bar
            tabTitle = BreadActivity.KEY_TAB_2;
            // Cleared before the bread tab is selected so the Method tab sets its timers up again
            // for the new recipe instead of keeping the old one.
            BreadActivity.methodTimersInitialised = false;
            // Call Activity and refresh Ingredient fragment
            DebugLog.log("Home Fragment - Call Bread activity & Ingredient Fragment", 100);
            // Select the bread tab to refresh content
            TabLayout myTab = (TabLayout) getActivity().findViewById(R.id.tabs);
            myTab.getTabAt(BreadActivity.BREAD_TAB_INDEX).select();

        } else if (requestCode == requestCustomBread) {
            // User has set a custom bread / or dough recipe
            // Returning Intent data Custo bread
            int valueOne = data.getIntExtra("valueOne", 0);
            int valueTwo = data.getIntExtra("valueTwo", 0);
            int valueThree = data.getIntExtra("valueThree", 0);
            DebugLog.log("Home Fragment - onActivityResult: 1 =>" + valueOne + "  / 2 =>" + valueTwo + " / 3 =>" +  valueThree, 100);

            // Only the first of the three custom values is recorded as the selected bread.
            selectedBread = valueOne;
            // Load the custom bread parameters and compute the recipe
            BreadCalculator.loadBreadParameters(getResources().getStringArray(R.array.list_of_custo_bread_parameters), valueOne, valueTwo, valueThree, getContext(), rootView);
            BreadCalculator.computeRecipe(100, getContext(), rootView);
            defaultBreadInitialised = false;    // We have a custo bread, not default
            // Reset manual dough temperature flag
            BreadActivity.manualDoughTemperature = false;
            DebugLog.log("Home Fragment - initialisationDefaultBread " + defaultBreadInitialised, 100);
            // Update Tab Bar
            tabTitle = BreadActivity.KEY_TAB_2;
            BreadActivity.methodTimersInitialised = false;
            // Call Activity and refresh Ingredient fragment
            DebugLog.log("Home Fragment - Call Bread activity & Ingredient Fragment", 100);
            // Select the bread tab to refresh content
            TabLayout myTab = (TabLayout) getActivity().findViewById(R.id.tabs);
            myTab.getTabAt(BreadActivity.BREAD_TAB_INDEX).select();

        } else if (requestCode == requestDefaultBread) {
            // The default bread only resets flags; it loads no parameters and leaves selectedBread
            // as it is.
            BreadActivity.manualDoughTemperature = false;
            DebugLog.log("Home Fragment - initialisationDefaultBread " + defaultBreadInitialised, 100);
            BreadActivity.methodTimersInitialised = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;

        DebugLog.log("Home fragment - OnViewCreated: "+ getUserVisibleHint(), 200);

        Bundle bundle = new Bundle();
        bundle.putString("fragment", "Home Fragment launch");
        bundle.putString("mode", (DebugLog.enabled) ? "debug" : "release");
        // The analytics event carries mode, screen width and orientation so launches can be split
        // by device.
        bundle.putInt("screen_size", BreadActivity.smallestScreenWidthDp);

        int orientation = getResources().getConfiguration().orientation;
        String orientationStr = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? "landscape": "portrait";
        bundle.putString("orientation", orientationStr);
        firebaseAnalytics.logEvent("select_content", bundle);

    }

    /**
     * The Handler posts to the calling thread's looper. A delay of 0 still runs after the current
     * message, not inline.
     */
    public void startButtonAnimation(final ImageButton button, final Animation animation, final int delayMs) {
        DebugLog.log("Home fragment - LAUNCH ANIMATION requested: " + delayMs, 200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("Home fragment - Executed ANIMATION: " + delayMs, 200);
                button.startAnimation(animation);
            }}, delayMs);
    }

    // Update the view content
    @Override
    public void refreshContent() {
        DebugLog.log("Home fragment - UpdateDataView", 200);
        DebugLog.log("Home fragment - UpdateDataView => getView / isShown: " + getView() + " / " + (getView() != null && getView().isShown()), 200);

        // Animate buttons only once and when the view is visible
        if (!animationLaunchedOnce && getView() != null && getUserVisibleHint()) {
            DebugLog.log("Home fragment - UpdateDataView View is Visible", 200);
            if ((choice1Button != null) ) {
                DebugLog.log("Home fragment - UpdateDataView LAUNCH ANIMATION of buttons", 200);
                startButtonAnimation(choice1Button, appearAnimChoice1, 0);
            }
        }
    }

    // Launch the help showcase for a target after a delay
    public void launchShowcaseDelayed(int target, int msDelay) {

        System.out.println("PAT HomeFragment OnCreateView launch timed, target = " + target);
        //New handler to start the showcase view.
        new Handler().postDelayed(new ShowcaseRunnable(this, target), msDelay);
    }

    @Override
    public void setUserVisibleHint(boolean value) {
        super.setUserVisibleHint(value);
    }

    // onStart
    @Override
    public void onStart(){
        super.onStart();

        DebugLog.log("Home fragment - onStart: "+ getUserVisibleHint(), 200);
        DebugLog.log("Home fragment - onStart => getView / isShown: " + getView() + " / " + getView().isShown(), 200);

        // Animate buttons only once and when the view is visible
        if (!animationLaunchedOnce && getView() != null && getUserVisibleHint()) {
            DebugLog.log("Home fragment - OnCreateView View is Visible", 200);
            if ((choice1Button != null)) {
                DebugLog.log("Home fragment - OnCreateView LAUNCH ANIMATION of buttons", 200);
                startButtonAnimation(choice1Button, appearAnimChoice1, 0);
            }
        } else {
            // Display buttons without animation
            choice1Button.setVisibility(View.VISIBLE);
            choice2Button.setVisibility(View.VISIBLE);
            choice3Button.setVisibility(View.VISIBLE);
        }

        // The scale is 0.85 of the full screen; for example, a height of 1920 gives 1632.
        globalWidth = (int) (BasicBreadPickerDialogFragment.getScreenWidth(getActivity()) * 0.85);
        globalHeight = (int) (BasicBreadPickerDialogFragment.getScreenHeight(getActivity()) * 0.85);

        DebugLog.log("Home fragment - GlobalHeight = " + globalHeight, 200);
        DebugLog.log("Home fragment - GlobalWidth = " + globalWidth, 200);

    }

    // onDestroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so the next created view plays the appear sequence again.
        viewCreated = false;
        animationLaunchedOnce = false;
        DebugLog.log("Home fragment - On Destroy -  AnimationAlreadyLaunchedOnce = " + animationLaunchedOnce, 200);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Dispatch is by instance. The matching dialog is created in onClick before its zoom
        // starts, so it is set by the time the zoom ends.
        if (animation == zoomAnimChoice1) {
            // Display Picker Dialog at end of the animation
            breadPickerDialog.show(getActivity().getSupportFragmentManager(), "pick_bread_type");
        } else if (animation == zoomAnimChoice2) {
            // Make Picker Dialog appear
            threeTypePickerDialog.show(getActivity().getSupportFragmentManager(), "pick_bread_three_type");
        } else if (animation == zoomAnimChoice3) {
            // Update Tab Bar at end of animation
            TabLayout myTab = (TabLayout) getActivity().findViewById(R.id.tabs);
            myTab.getTabAt(BreadActivity.BREAD_TAB_INDEX).select();
        } else if (animation == appearAnimChoice1) {
            // Each button becomes visible only when its own animation ends; the next one starts 50
            // ms later.
            choice1Button.setVisibility(View.VISIBLE);
            // Launch Animation 2
            startButtonAnimation(choice2Button, appearAnimChoice2, 50);
        } else if (animation == appearAnimChoice2) {
            choice2Button.setVisibility(View.VISIBLE);
            // Launch Animation 3
            startButtonAnimation(choice3Button, appearAnimChoice3, 50);
        } else if (animation == appearAnimChoice3) {
            choice3Button.setVisibility(View.VISIBLE);
            // Set only after all three buttons have appeared, so an interrupted sequence is
            // replayed next time.
            animationLaunchedOnce = true;
            DebugLog.log("Home fragment - Launch Button Choice 3 Animation End", 200);
            // Launch when all design of buttons are finished
            // Check whether the showcase help option is active
            boolean activateSpecialHelp = UserConfig.getInstance().getBoolean("B_OPTION_SHOWCASE_ACTIVE");
            // The intro showcase runs after the buttons exist, because its later steps point at
            // them. Clearing homeHelpPending keeps it to one run until that flag is raised again.
            if (activateSpecialHelp && BreadActivity.homeHelpPending) {
                BreadActivity.homeHelpPending = false;
                launchShowcaseDelayed(0, BreadActivity.showcaseDelaySmallMs);
            }
        }
    }

   @Override
    public void onAnimationRepeat(Animation animation) {
    }

    // When clicking on the button
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.imageButtonChoice1:

                // Display Picker Dialog ...
                breadPickerDialog = BasicBreadPickerDialogFragment.newInstance(-1, getContext());
                breadPickerDialog.setListOfValues(R.array.list_of_bread_names, R.array.list_of_bread_descriptions, R.array.list_of_bread_images);
                breadPickerDialog.setTargetFragment(this, requestBreadType);

                // Start the button pressure Zoom Animation
                choice1Button.startAnimation(zoomAnimChoice1);
                break;

            case R.id.imageButtonChoice2:
                // Start the button pressure Zoom Animation
                choice2Button.startAnimation(zoomAnimChoice2);

                threeTypePickerDialog = CustoBreadPickerDialogFragment.newInstance(-1, -1, -1, getContext());
                // These three arrays are parallel: index 0, 1 and 2 describe the first, second and
                // third column of the picker.
                int[] listOfValuesString = {R.array.list_of_names_one, R.array.list_of_names_two, R.array.list_of_names_three};
                int[] listOfValuesDescription = {R.array.list_of_descriptions_one, R.array.list_of_descriptions_two, R.array.list_of_descriptions_three};
                int listOfValuesImages[] = {R.array.list_of_images_one, R.array.list_of_images_two, R.array.list_of_images_three};
                threeTypePickerDialog.setListOfValues(listOfValuesString, listOfValuesDescription, listOfValuesImages);
                // Make Picker Dialog appear
                threeTypePickerDialog.setTargetFragment(this, requestCustomBread);
                break;

            case R.id.imageButtonChoice3:
                // Start the button pressure Zoom Animation
                choice3Button.startAnimation(zoomAnimChoice3);
                // Initialise Default Dough recipe
                selectedBread = -1;
                BreadCalculator.loadBreadParameters(getResources().getStringArray(R.array.list_of_bread_ingredients_init), 0, 0, 0, getContext(), rootView);
                BreadCalculator.computeRecipe(100, getContext(), rootView);
                // Bread tab is selected at the end of the zoom animation
                // Indicate to refresh the recipe for whatever value of the tab bread is activated
                BreadActivity.methodTimersInitialised = false;
                BreadActivity.manualDoughTemperature = false;

                break;

            case R.id.imageView_help:
                // Help always starts from target 0, the intro step; the later steps are chained
                // from ShowcaseRunnable.
                launchShowcaseDelayed(0, BreadActivity.showcaseDelaySmallMs);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    // onResume
    @Override
    public void onResume() {
        super.onResume();

        DebugLog.log("Home fragment - OnResume", 200);
    }

}
