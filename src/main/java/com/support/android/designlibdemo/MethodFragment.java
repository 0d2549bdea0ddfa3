/*
 * Shows the bread recipe's method as a scrollable list of step cards, with a photo and title for
 * the selected step and clickable labels for bread weight, room temperature and total duration.
 * refreshStepList turns each comma-separated entry of a string-array resource into step cards
 * through addStepCards, choosing labels and skipping steps based on UserConfig settings, then
 * attaches a new MethodStepAdapter. computeWeight then recomputes the recipe and timings, sums the
 * card durations and refreshes the labels and the adapter. The step state lives in public static
 * fields (cards, the 15-slot per-step arrays, selectedStep, maxStepIndex, the timer), so it
 * outlives any one fragment instance. refreshStepList must run before reinitialiseTimers and
 * computeWeight, because they use the adapter, cards and maxStepIndex it sets; number-picker
 * results return through onActivityResult, and help runs as a chain of delayed ShowcaseViews.
 */
package com.support.android.designlibdemo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.support.android.designlibdemo.core.BaseFragment;
import com.support.android.designlibdemo.method.adapter.MethodStepAdapter;
import com.support.android.designlibdemo.settings.UserConfig;
import com.support.android.designlibdemo.core.fermentation.BreadCalculator;
import com.support.android.designlibdemo.core.fermentation.FermentationStep;
import com.support.android.designlibdemo.core.fermentation.TemperatureSensor;
import com.support.android.designlibdemo.recipe.timer.StepCountDownTimer;
import com.support.android.designlibdemo.core.units.UnitsHelper;
import com.support.android.designlibdemo.utils.DebugLog;
import com.support.android.designlibdemo.widgets.NumberPickerDialogFragment;
import com.support.android.designlibdemo.widgets.SnackbarHelper;
import com.tost.gilles.frenchbreadrecipemaker.R;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Receives timer callbacks through onStepChanged and handles clicks on its own labels and help
 * icon in onClick. Instance fields hold the bound views and the last weights read back from
 * config, while the statics hold the step state shared across instances.
 */
public class MethodFragment extends BaseFragment implements StepCountDownTimer.StepListener, View.OnClickListener {
    /**
     * Set in onAttach and used for every resource lookup; refreshContent does nothing but log
     * while it is still null.
     */
    public Context context;
    /**
     * Assigned only at the end of onCreateView and used as the anchor view for snackbars.
     */
    protected View rootView;

    ImageView photoImage = null;

    CardView cardView = null;
    ConstraintLayout pictureLayout = null;

    TextView durationText = null;
    TextView stepTitleText = null;
    View coloredBar = null;
    TextView roomTempText = null;
    ImageView helpImage = null;

    public static ListView stepList;

    public static StepCountDownTimer timer;

    /**
     * Both weights are read back from UserConfig in computeWeight after the calculator has run.
     */
    int flourWeight = 0;
    int roundedFlourWeight = 0;
    /**
     * Held in degrees Celsius: onActivityResult converts the picked value with toCelsius, and
     * computeWeight reloads it from INT_AMBIENT_TEMPERATURE, or from the sensor, on every call.
     */
    private int ambientTemperature = 25;

    /**
     * Counts computeWeight calls, only for the debug snackbar and log.
     */
    int computeCount = 0;
    /**
     * Number of cards added so far during a rebuild; it is also the next free slot in the per-step
     * image arrays and the base of each card's step number.
     */
    int stepCount = 0;
    /**
     * Scroll position and pixel offset captured before the list gets a new adapter, so they can be
     * restored afterwards.
     */
    int savedScrollPosition = 0;
    int savedScrollOffset = 0;

    public static int upperLimitB = 800;
    public static int upperLimitC = 900;

    /**
     * Index into cards of the step whose title and photo are shown; list clicks clamp it to
     * maxStepIndex.
     */
    public static int selectedStep = 0;
    /**
     * Reset to 0 by reinitialiseTimers; onCreateView reads stepTimers at this index for its log
     * line.
     */
    public static int runningStep = 0;
    /**
     * Index of the last card: refreshStepList starts it at -1 and each card added raises it by
     * one, so it ends at cards.size() - 1.
     */
    public static int maxStepIndex = 0;
    /**
     * refreshContent treats a slot value of 1 as an active timer, and reinitialiseTimers sets
     * every slot to 0.
     */
    public static int[] stepTimers = new int[15];      // Status of the step timer
    public static int[] stepFlags = new int[15];
    /**
     * Filled by computeWeight with each card's duration after its percentage reduction.
     */
    public static double[] stepDurations = new double[15];
    /**
     * Codes: 100 expanded, 200 collapsed, 300 to expand, 400 to collapse, 500 expanding, 600
     * collapsing; reinitialiseTimers sets all to 200.
     */
    public static  int[] stepCardStates = new int[15]; // Status of the cards (collapsed or expanded)
    /**
     * Rebuilt from scratch by every refreshStepList; a card's position here is also its list
     * position and its slot in the per-step arrays.
     */
    public static ArrayList<FermentationStep> cards = null;

    public static TextView breadSelectionText = null;
    static TextView breadWeightTitle = null;
    static TextView totalBreadWeightText = null;
    static TextView roomTempTitleText = null;
    static TextView roomTempModeText = null;

    /**
     * Loaded from D_TIMING_TOTAL_RECIPE on first initialisation, then recomputed by computeWeight
     * as the sum of the reduced step durations.
     */
    public static double totalRecipeTime = 0.0;

    /**
     * Drawable ids of the step photo per card index; the Mixer array is used instead when
     * B_OPTION_USE_FOOD_MIXER is set.
     */
    public static int stepImageRes[] = new int[15];
    public static int stepImageResMixer[] = new int[15];

    /**
     * Replaced by a new adapter on every refreshStepList.
     */
    static public MethodStepAdapter stepAdapter = null;
    public static double stepReductions[] = new double[15]; // Reduction in percent

    public static long timerIntervalMillis = 8000;
    /**
     * Height in pixels of the picture area, set in onCreateView.
     */
    public static int imageHeight = 0;

    /**
     * Static, so clicks on the duration labels keep counting across fragment instances until
     * onClick resets the count.
     */
    public static long backDoorClicks = 0;


    // Function just for Debugging
    public static String getCardActionLabel(int position, int cardDisplayState) {
        String status = "";
        switch (cardDisplayState) {
            case 200:
                status = "CARDVIEW_ACTION_NONE_COLLAPSED";
                break;
            case 600:
                status = "CARDVIEW_ACTION_COLLAPSE_INPROGRESS";
                break;
            case 100:
                status = "CARDVIEW_ACTION_NONE_EXPANDED";
                break;
            case 400:
                status = "CARDVIEW_ACTION_TO_COLLAPSE";
                break;
            case 300:
                status = "CARDVIEW_ACTION_TO_EXPAND";
                break;
            case 500:
                status = "CARDVIEW_ACTION_EXPAND_INPROGRESS";
                break;
            default:
        }
        return "(" + position + ") = " + status;
    }

    // Inflates the method view and binds its widgets
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local hides the rootView field until the field is assigned just before returning.
        View rootView = inflater.inflate(R.layout.method_fragment, container, false);
        DebugLog.log("Method fragment - OnCreateView: ", 200);

        photoImage = (ImageView)rootView.findViewById(R.id.ImageView_Photo_Recipe_Steps);

        cardView = (CardView) rootView.findViewById(R.id.card_view);

        pictureLayout = (ConstraintLayout) rootView.findViewById(R.id.include_cardview_picture);
        // Set the height of Image
        imageHeight = (int)(BreadActivity.screenHeightPx / 3.5);
        // The picture area is a 3.5th of the screen height: a 1920 px screen gives 1920 / 3.5 =
        // 548.57, which the int cast truncates to 548 px.
        pictureLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageHeight));

        stepList = (ListView)rootView.findViewById(R.id.listView_recipe_steps);

        // selectedStep is static, so after recreation the photo matches the step chosen earlier.
        if (UserConfig.getInstance().getBoolean("B_OPTION_USE_FOOD_MIXER")) {
            photoImage.setImageResource(stepImageResMixer[selectedStep]);
        } else {
            photoImage.setImageResource(stepImageRes[selectedStep]);
        }

        // This must run before reinitialiseTimers below, which calls stepAdapter.clear() and needs
        // the adapter created here.
        refreshStepList();

        stepTitleText = (TextView)rootView.findViewById(R.id.textView_main_step_title);
        coloredBar = rootView.findViewById(R.id.colored_bar);
        breadWeightTitle = (TextView)rootView.findViewById(R.id.textView_title_bread_weight);
        totalBreadWeightText = (TextView)rootView.findViewById(R.id.textView_total_bread_weight);
        durationText = (TextView)rootView.findViewById(R.id.textView_title_estimated_duration);
        breadSelectionText = (TextView)rootView.findViewById(R.id.textView_title_breadSelection);
        roomTempText = (TextView) rootView.findViewById(R.id.textView_room_temperature);
        roomTempTitleText = (TextView) rootView.findViewById(R.id.textView_title_room_temperature);
        roomTempModeText = (TextView) rootView.findViewById(R.id.textView_room_temperature_auto_manual);
        helpImage = (ImageView)rootView.findViewById(R.id.imageView_help);

        // Setup underline for clickable items
        totalBreadWeightText.getPaint().setUnderlineText(true);
        roomTempText.getPaint().setUnderlineText(true);

        // All seven clickable views share onClick, which switches on the view id.
        roomTempTitleText.setOnClickListener(this);
        roomTempText.setOnClickListener(this);
        totalBreadWeightText.setOnClickListener(this);
        breadWeightTitle.setOnClickListener(this);
        durationText.setOnClickListener(this);
        breadSelectionText.setOnClickListener(this);
        helpImage.setOnClickListener(this);

        // If first call to this function: initialise Timers
        // Else, simply update content of view
        if (!BreadActivity.methodTimersInitialised) {
            System.out.println("FIRST_CALL_METHOD_FRAGMENT_DONE = true, Call initialisation");
            // The static flag is set before the reset, so later onCreateView calls, such as after
            // recreation, keep the running timers and card states.
            BreadActivity.methodTimersInitialised = true;
            reinitialiseTimers();   //This will call notifyDataSetChanged
            // Totals are loaded after the reset, which rebuilds the cards from the current
            // settings.
            totalRecipeTime = UserConfig.getInstance().getDouble("D_TIMING_TOTAL_RECIPE"); // In hours
            ambientTemperature = UserConfig.getInstance().getInt("INT_AMBIENT_TEMPERATURE");
        } else {
            // Nothing is reset on this path; the static step state carries over as it is.
            System.out.println("FIRST_CALL_METHOD_FRAGMENT_DONE = false, SKIP call initialisation");
            System.out.println("TIMER ACTIVE: " + stepTimers[runningStep]);
        }

        this.rootView = rootView;

        return rootView;
    }

    // Result of the number pickers (bread weight or room temperature)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 100 is the one the weight picker is given in onClick; the picked value, in
        // display units, defaults to 1000.0 if absent and is converted to SI and rounded to an int
        // before it is stored.
        if (requestCode == 100) {
            int breadWeight = (int) Math.round(UnitsHelper.toSIWeight(intent.getDoubleExtra("value", 1000.0), 8));
            // Mode 100 is the case that computeWeight shows with a bold weight and a bullet before
            // the title.
            BreadFragment.computeMode = 100;
            UserConfig.getInstance().setInt("INT_BREAD_WEIGHT", breadWeight);
        } else if (requestCode == 1200) {
            // Request code 1200 matches the temperature picker; the value is truncated to an int
            // first (e.g. 75.6 becomes 75), then converted to Celsius and truncated again.
            int roomTemp = (int) intent.getDoubleExtra("value", 24.0);
            ambientTemperature = (int)UnitsHelper.toCelsius(roomTemp).amount;
            UserConfig.getInstance().setInt("INT_AMBIENT_TEMPERATURE", ambientTemperature);
        }
        // refreshContent itself calls computeWeight when the views are bound, so the recipe is
        // computed again here with the possibly updated mode.
        refreshContent();
        computeWeight(BreadFragment.computeMode);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        DebugLog.log("Method fragment - OnAttach: " + this.context, 200);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the views exist, so every label is filled on first display.
        computeWeight(BreadFragment.computeMode);
    }

    @Override
    public void refreshContent() {
        // breadWeightTitle is a static set in onCreateView and context is set in onAttach; until
        // both are present the method only logs.
        if ( (breadWeightTitle != null) && (context != null) ) {
            // If first call to this function: initialise Timers
            // Else, simply update content of view

            // Need to be sure that at least one active step or running timer to validate
            // If not, reset timers
            if (!BreadActivity.methodTimersInitialised) {
                System.out.println("FIRST_CALL_METHOD_FRAGMENT_DONE = true, Call initialisation");
                BreadActivity.methodTimersInitialised = true;

                // The reset only happens if no slot holds 1, so a running timer survives this
                // first initialisation.
                boolean noActiveTimer = true;
                for (int i = 0; i < stepTimers.length; i++) {
                    // If one timer active
                    if (stepTimers[i] == 1) {
                        noActiveTimer = false;
                    }
                }
                if (noActiveTimer) {
                    reinitialiseTimers();   //This will call notifyDataSetChanged
                }

                totalRecipeTime = UserConfig.getInstance().getDouble("D_TIMING_TOTAL_RECIPE"); // In hours
                ambientTemperature = UserConfig.getInstance().getInt("INT_AMBIENT_TEMPERATURE");
            }

            // Save first visible item position
            savedScrollPosition = stepList.getFirstVisiblePosition();
            // now, save the visible item's offset relative to the ListView's top padding
            View firstView = stepList.getChildAt(0);
            // The offset of the first visible row from the top padding is kept, or 0 when the list
            // has no child, because setting a new adapter in refreshStepList resets the scroll.
            savedScrollOffset = (firstView == null) ? 0 : firstView.getTop() - stepList.getPaddingTop();

            // This computation uses the cards and maxStepIndex of the previous build;
            // refreshStepList then rebuilds them.
            computeWeight(BreadFragment.computeMode);
            refreshStepList();

            // Restore the scroll position
            stepList.setSelectionFromTop(savedScrollPosition, savedScrollOffset);

            // Help is shown only with the showcase option on, and the pending flag is cleared
            // first so it appears once.
            if (UserConfig.getInstance().getBoolean("B_OPTION_SHOWCASE_ACTIVE")) {
                if (BreadActivity.methodHelpPending) {
                    BreadActivity.methodHelpPending = false;
                    // Mode 300 starts the chain of intro, play and skip messages.
                    launchShowcaseDelayed(300, BreadActivity.showcaseDelaySmallMs);
                }
            }
        } else {
            DebugLog.log("Method fragment - View not available =" + breadWeightTitle, 200);
        }
    }

    // Initialise the timers and back to the very beginning
    public void reinitialiseTimers() {
        DebugLog.log("Method fragment - ReinitialisationTimers", 200);
        // Uses the rootView field as snackbar anchor, which inside onCreateView still holds the
        // value from an earlier view.
        SnackbarHelper.showInfo(rootView, context, context.getResources().getString(R.string.method_info_timer_reinit), -1);

        // The old timer is cancelled and this fragment removed as its listener before the
        // reference is dropped, so no callback reaches the rebuilt state.
        if (timer != null) {
            timer.cancel();
            timer.removeListener(this);
        }
        timer = null;
        // All step indices go back to the first step; refreshStepList sets maxStepIndex again from
        // the rebuilt cards.
        selectedStep = 0;
        runningStep = 0;
        maxStepIndex = 0;
        savedScrollPosition = 0;
        savedScrollOffset = 0;
        // 15 is the size of every per-step array: each card goes back to collapsed (200), with no
        // reduction and no active timer.
        for (int i = 0; i < 15; i++) {
            stepReductions[i] = 0;
            stepTimers[i] = 0;
            stepCardStates[i] = 200;
        }
        // Needs the adapter that refreshStepList created earlier; the following rebuild then gives
        // a fresh card list and adapter.
        stepAdapter.clear();
        refreshStepList();
        DebugLog.log("Method fragment - NotifyDataSetChanged (reinitialisationTimers)", 200);
        stepAdapter.notifyDataSetChanged();
    };


    /**
     * Turns one step entry into cards: one card in general, wave cards plus a final card for the
     * fold step, or none when the step is skipped. An entry needs at least seven comma-separated
     * fields (oven/pan photo, mixer photo, pan icon, bowl icon, name, config tag, mixing), or the
     * split indexing throws.
     */
    public void addStepCards(String methodStepRaw) {
        double stepDuration = 0.0;

        // A fermentation temperature of 16 or below is treated as cold fermentation by the label
        // and skip rules below.
        int fermentationTemperature = UserConfig.getInstance().getInt("INT_FERMENTATION_TEMPERATURE");
        // This local hides the field of the same name and is read fresh from config for the
        // labels.
        Double ambientTemperature =  (double) UserConfig.getInstance().getInt("INT_AMBIENT_TEMPERATURE");

        String methodIconNameOvenPan = methodStepRaw.split(",")[0].trim();
        String methodIconNameMixer = methodStepRaw.split(",")[1].trim();
        String methodIconNamePan = methodStepRaw.split(",")[2].trim();
        String methodIconNameBowl = methodStepRaw.split(",")[3].trim();
        String methodStepName = methodStepRaw.split(",")[4].trim();
        String methodStepTag = methodStepRaw.split(",")[5].trim();
        // The test below keeps a step unless: it is cold fermentation and the fermentation
        // temperature is above 16; it is a rest and batch mode is off; it is plain bulk
        // fermentation and folding is on; or it is the fold step and folding is off. Example: 20
        // degrees, folding on and batch off keeps neither cold fermentation, rest nor plain bulk
        // fermentation.
        String methodStepMixing = methodStepRaw.split(",")[6].trim();


        // Only cold fermentation if fermentation temperature is 16 or below, skip otherwise
        // Skip rest if not in batch mode
        // Skip bulk fermentation if the dough is folded
        // Skip bulk fermentation fold if the dough is not folded
        if ( (!methodStepTag.equals("D_TIMING_COLD_FERMENTATION") || (fermentationTemperature <= 16))
               && (!(!UserConfig.getInstance().getBoolean("B_BATCH_MODE")
                && methodStepTag.equals("D_TIMING_REST")))
                && !(UserConfig.getInstance().getBoolean("B_OPTION_FOLD_DOUGH")
                && methodStepTag.equals("D_TIMING_BULK_FERMENTATION"))
                && !(!UserConfig.getInstance().getBoolean("B_OPTION_FOLD_DOUGH")
                && methodStepTag.equals("D_TIMING_BULK_FERMENTATION_FOLD"))
            ) {

            String fermentationString = context.getResources().getString(R.string.method_bulk_fermentation_text);
            String finalProofString = context.getResources().getString(R.string.method_final_proof_text);
            String cookString = context.getResources().getString(R.string.method_cook_text);
            String restString = context.getResources().getString(R.string.method_rest_text);
            String coldString = context.getResources().getString(R.string.method_cold_text);
            String fermentationText = context.getResources().getString(R.string.method_fermentation_text);
            String bulkFermentationLastString = context.getResources().getString(R.string.method_bulk_fermentation_last_text);

            // With cold fermentation (16 or below) the bulk label shows the ambient temperature,
            // otherwise the fermentation temperature.
            if (methodStepTag.equals("D_TIMING_BULK_FERMENTATION")) {
                if (fermentationTemperature <= 16) {
                    methodStepName = fermentationString + " (" + UnitsHelper.formatTemperature(UnitsHelper.toDisplayTemperature((double)ambientTemperature).amount) + ")";
                } else {
                    methodStepName = fermentationString + " (" + UnitsHelper.formatTemperature(UnitsHelper.toDisplayTemperature(fermentationTemperature).amount) + ")";
                }
            }
            // Same choice of temperature as for bulk fermentation.
            if (methodStepTag.equals("D_TIMING_FINAL_PROOF")) {
                if (fermentationTemperature <= 16) {
                    methodStepName = finalProofString + " (" + UnitsHelper.formatTemperature(UnitsHelper.toDisplayTemperature(ambientTemperature).amount) + ")";
                } else {
                    methodStepName = finalProofString + " (" + UnitsHelper.formatTemperature(UnitsHelper.toDisplayTemperature((double) fermentationTemperature).amount) + ")";
                }
            }
            // If cook step
            if (methodStepTag.equals("D_TIMING_COOK_OVEN")) {
                // Oven temperature in Celsius follows dough weight: up to 300 g gives 250, up to
                // 500 g 245, up to 700 g 240, above that 230; e.g. 600 g gives 240.
                int breadWeight = UserConfig.getInstance().getInt("INT_DOUGH_WEIGHT");
                // Cook temperature depends on dough weight
                double dCookTemperature;

                if (breadWeight <= 150) {
                    dCookTemperature = 250;
                } else if (breadWeight <= 300) {
                    dCookTemperature = 250;
                } else if (breadWeight <= 500) {
                    dCookTemperature = 245;
                } else if (breadWeight <= 700) {
                    dCookTemperature = 240;
                } else {
                    dCookTemperature = 230;
                }
                // The temperature is converted to the display unit and truncated to an int before
                // formatting.
                methodStepName = cookString + " (" +
                    UnitsHelper.formatTemperature((int) UnitsHelper.toDisplayTemperature(dCookTemperature).amount)
                    + ") " + restString;
            }

            // Cold fermentation shows the fermentation temperature itself, since this card only
            // exists at 16 or below.
            if (methodStepTag.equals("D_TIMING_COLD_FERMENTATION")) {
            methodStepName = coldString + " (" + UnitsHelper.formatTemperature((int) UnitsHelper.toDisplayTemperature(fermentationTemperature).amount) + ") ";
            }

            // Add the cards for bulk-fold-bulk fermentation here
            // Compute duration of sub elements and how many cards will show
            if (UserConfig.getInstance().getBoolean("B_OPTION_FOLD_DOUGH")
                && methodStepTag.equals("D_TIMING_BULK_FERMENTATION_FOLD") ) {
                // The bulk time is split into fold waves and the per-wave time is written to
                // D_TIMING_BULK_FERMENTATION_FOLD.
                double totalValue = UserConfig.getInstance().getDouble("D_TIMING_BULK_FERMENTATION");
                int wave = 1;


                // If warm Fermentation
                if (fermentationTemperature > 16) {
                    // Warm case: 1.5 or more gives 4 waves, else 3; e.g. 2.0 gives 4 waves of 0.5,
                    // and 1.2 gives 3 waves of 0.4.
                    if (totalValue >= 1.5) { wave = 4; } else { wave = 3; }
                    UserConfig.getInstance().setDouble("D_TIMING_BULK_FERMENTATION_FOLD", (totalValue / wave));
                } else {
                    // Cold case: half the bulk time is stored and a single wave is shown.
                    UserConfig.getInstance().setDouble("D_TIMING_BULK_FERMENTATION_FOLD", (totalValue / 2));
                    wave = 1;
                }


                String bulkFoldFermentationString = context.getResources().getString(R.string.method_bulk_fold_fermentation_text);
                // Each wave card is labelled i/wave, e.g. 2/4, and all of them carry the fold tag.
                for (int i = 1; i <= wave; i++ ) {
                    methodStepName = bulkFoldFermentationString + " " + i +"/"+wave + " ("
                        + UnitsHelper.formatTemperature(UnitsHelper.toDisplayTemperature(fermentationTemperature).amount) + ")";

                    // Check which image to display
                    int iconResource = 0;
                    // The card icon is the bowl icon with the food mixer option, else the pan
                    // icon.
                    if (UserConfig.getInstance().getBoolean("B_OPTION_USE_FOOD_MIXER")) {
                        iconResource = context.getResources().getIdentifier("drawable/" + methodIconNameBowl, null, context.getPackageName());
                    } else {
                        iconResource = context.getResources().getIdentifier("drawable/" + methodIconNamePan, null, context.getPackageName());
                    }
                    FermentationStep card = new FermentationStep(
                            iconResource,
                            formatStepLabel(""),
                            formatStepLabel(methodStepName),
                            methodStepTag
                    );
                    cards.add(card);

                    // Photos are stored at stepCount, which at this point is the index the card
                    // just took in cards.
                    stepImageRes[stepCount] = context.getResources().getIdentifier("drawable/" + methodIconNameOvenPan, null, context.getPackageName());
                    stepImageResMixer[stepCount] = context.getResources().getIdentifier("drawable/" + methodIconNameMixer, null, context.getPackageName());

                    // Raising both counters for each wave card keeps maxStepIndex and stepCount in
                    // line with cards.
                    maxStepIndex += 1;
                    stepCount++;
                }
                // This is the last bulk fermentation
                methodStepName = bulkFermentationLastString + "" + " ("
                        + UnitsHelper.formatTemperature(UnitsHelper.toDisplayTemperature(fermentationTemperature).amount) + ")";
                // The final card always uses the disc_bulk_fermentation icon, whatever the mixer
                // option, so four waves produce five cards in all.
                int iconResourceFinal = context.getResources().getIdentifier("drawable/" + "disc_bulk_fermentation", null, context.getPackageName());
                FermentationStep card = new FermentationStep(
                        iconResourceFinal,
                        formatStepLabel(""),
                        formatStepLabel(methodStepName),
                        methodStepTag
                );
                cards.add(card);

                // This card's counters are raised after the branch, on the same lines as for a
                // single card.
                stepImageRes[stepCount] = context.getResources().getIdentifier("drawable/" + methodIconNameOvenPan, null, context.getPackageName());
                stepImageResMixer[stepCount] = context.getResources().getIdentifier("drawable/" + methodIconNameMixer, null, context.getPackageName());
            } else {  // Add the main disc
                // Check which image to display
                int iconResource = 0;
                // Same icon choice as for the wave cards.
                if (UserConfig.getInstance().getBoolean("B_OPTION_USE_FOOD_MIXER")) {
                    iconResource = context.getResources().getIdentifier("drawable/" + methodIconNameBowl, null, context.getPackageName());
                } else {
                    iconResource = context.getResources().getIdentifier("drawable/" + methodIconNamePan, null, context.getPackageName());
                }
                FermentationStep card = new FermentationStep(
                        iconResource,
                        formatStepLabel(""),
                        formatStepLabel(methodStepName),
                        methodStepTag
                );
                // Single card for any step other than the fold step with folding on.
                cards.add(card);

                stepImageRes[stepCount] = context.getResources().getIdentifier("drawable/" + methodIconNameOvenPan, null, context.getPackageName());
                stepImageResMixer[stepCount] = context.getResources().getIdentifier("drawable/" + methodIconNameMixer, null, context.getPackageName());
            }


            // Shared by both branches, so after each kept entry maxStepIndex equals cards.size() -
            // 1.
            maxStepIndex += 1;
            stepCount++;
        }
    }

    public String formatStepLabel(String stepMessage) {
        // stepCount still holds the card's 0-based index here, so the label carries its 1-based
        // step number, e.g. 1 for the first card.
        return (Html.fromHtml(stepNumberEntity(stepCount+1) + " " + stepMessage).toString());
    };

    // Build the step cards, the share message and the list adapter
    public void refreshStepList() {
        // The step entries come in order from the list_of_method_steps_0 array, and card order
        // follows it.
        String list_of_steps[] = context.getResources().getStringArray(R.array.list_of_method_steps_0);
        cards = new ArrayList<>();
        // Starting at -1 means that after n cards maxStepIndex is n - 1.
        maxStepIndex = -1;
        stepCount = 0;

        for (int i = 0; i < Array.getLength(list_of_steps); i++) {
            addStepCards(list_of_steps[i]);
        }

        // Builds the share text (total time, room temperature, then each card with a non-empty
        // description and its formatted value) and stores it under S_SHARE_MSG_METHOD_RECIPE.
        String clipboardString = UnitsHelper.formatDurationHours(UserConfig.getInstance().getDouble("D_TIMING_TOTAL_RECIPE")) + "\n";
        clipboardString += " >> " +context.getResources().getString(R.string.title_ingredient_room_temperature)+": "+
                UnitsHelper.formatTemperatureConverted(UserConfig.getInstance().getInt("INT_AMBIENT_TEMPERATURE"))  + "\n";
        for (FermentationStep card : cards) {
            if (card.getDescription().length() > 0) {
                clipboardString += "\n" + card.getDescription() + "   - " + card.formatValue();
            }
        }
        UserConfig.getInstance().setString("S_SHARE_MSG_METHOD_RECIPE", clipboardString);

        // A new adapter over the new cards replaces the static one; setting it resets the list
        // scroll, which is why callers save and restore the position.
        stepAdapter = new MethodStepAdapter(getActivity(), getActivity(), this, cards);
        stepList.setAdapter(stepAdapter);
        stepList.setVerticalScrollBarEnabled(true);
        stepList.setDivider(null);

        // The click listener is installed again on every rebuild and changes only the card state
        // codes and selectedStep.
        stepList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int clickedStep, long id) {
                // If card clicked if > Max Steps then use Max Step
                if (clickedStep > maxStepIndex) {
                    // Clicks past the last card, e.g. position 9 with maxStepIndex 7, act on card
                    // 7.
                    clickedStep = maxStepIndex;
                    System.out.println(">>> Card click -> Max reached Selected = " + Integer.toString(clickedStep));
                }
                if (clickedStep != selectedStep) {
                    // If not collapsed, mark it for collapse
                    if (stepCardStates[selectedStep] != 200) {
                        // The old card is marked to collapse only if it is not already collapsed.
                        stepCardStates[selectedStep] = 400;
                    }
                    // Expand the new one
                    stepCardStates[clickedStep] = 300;
                    System.out.println(">>> CardView To Collapse (old) = " + getCardActionLabel(selectedStep,stepCardStates[selectedStep]));
                    System.out.println(">>> CardView To Expand (new) =  " + getCardActionLabel(clickedStep,stepCardStates[clickedStep]));
                    selectedStep = clickedStep;
                }
                else if (selectedStep == clickedStep) {
                    // Clicking the selected card toggles it: expanded becomes to-collapse,
                    // collapsed becomes to-expand; in-progress states 500 and 600 are left as they
                    // are.
                    if ( stepCardStates[clickedStep] == 100) {
                        stepCardStates[clickedStep] = 400;
                        System.out.println(">>> CardView To Collapse (current) = " + getCardActionLabel(clickedStep,stepCardStates[clickedStep]));
                    } else if(stepCardStates[clickedStep] == 200) {
                        stepCardStates[clickedStep] = 300;
                        System.out.println(">>> CardView To Expand (current) = " + getCardActionLabel(clickedStep,stepCardStates[clickedStep]));
                    }
                }
                // computeWeight ends with notifyDataSetChanged, so the adapter redraws with the
                // new state codes.
                computeWeight(BreadFragment.computeMode);
            }
        });
    }


    /**
     * Refreshes the room temperature, recomputes recipe and timings, sums the card durations and
     * updates the labels, photo and adapter. It reads cards, maxStepIndex and selectedStep, so
     * refreshStepList must have run first.
     */
    public void computeWeight(int computeModeWeight) {
        computeCount ++;
        SnackbarHelper.showWarningIfDebug(rootView, context, "Method Fragment: Compute_Weight called #" + computeCount);
        DebugLog.log("Method fragment - Compute_Weight: " + Integer.toString(computeCount),200);
        // Reloaded on every call, so a value stored by onActivityResult or the sensor branch is
        // picked up.
        ambientTemperature = UserConfig.getInstance().getInt("INT_AMBIENT_TEMPERATURE");
        // Now update room temperature label
        String roomTempMode = context.getResources().getString(R.string.bread_text_device);
        String manualTempMode = context.getResources().getString(R.string.bread_text_manual);
        String tempMode ="(" + manualTempMode + ")";


        // In automatic mode with a sensor available, the sensor reading replaces the stored
        // temperature and is written back to config; without a sensor it falls back to the manual
        // value.
        if (UserConfig.getInstance().getBoolean("B_OPTION_USE_AUTOMATIC_TEMPERATURE") ) {
            if ( TemperatureSensor.sensorAvailable) {
                ambientTemperature = TemperatureSensor.temperature;
                UserConfig.getInstance().setInt("INT_AMBIENT_TEMPERATURE", ambientTemperature);
                tempMode ="("+ roomTempMode + ")";
            } else {
                tempMode = "(" + manualTempMode + ")";
            }
        } else {
            tempMode = "(" + manualTempMode + ")";
        }
        roomTempText.setText(UnitsHelper.formatTemperatureConverted(ambientTemperature));
        roomTempModeText.setText(tempMode);

        // Compute the recipe
        BreadCalculator.computeRecipe(computeModeWeight, context, rootView);

        // Compute timings of steps
        BreadCalculator.computeTimings(context);
        // Read only after both calculator passes have run.
        flourWeight = UserConfig.getInstance().getInt("INT_FLOUR_WEIGHT");
        roundedFlourWeight = UserConfig.getInstance().getInt("INT_FLOUR_ROUNDED_WEIGHT_TO_ADD");
        // Display the new Bread Weight
        int breadWeight = UserConfig.getInstance().getInt("INT_BREAD_WEIGHT");
        totalBreadWeightText.setText(UnitsHelper.formatWeightFromSI(breadWeight,8, 0));

        // The style follows BreadFragment.computeMode, not the argument, so computeWeight(100)
        // from onClick turns bold only if the static mode is also 100.
        if (BreadFragment.computeMode != 100)  {
            totalBreadWeightText.setTypeface(null, Typeface.NORMAL);
            breadWeightTitle.setTypeface(null, Typeface.NORMAL);
            breadWeightTitle.setText("" + context.getResources().getString(R.string.title_bottom_bread_weight));
        } else {
            totalBreadWeightText.setTypeface(null, Typeface.BOLD);
            breadWeightTitle.setTypeface(null, Typeface.BOLD);
            breadWeightTitle.setText("\u2022 " + context.getResources().getString(R.string.title_bottom_bread_weight));
        }

        // Need to reset to avoid adding to existing value
        totalRecipeTime = 0;
        // Each duration is the raw value reduced by its percentage, e.g. raw 2.0 with a reduction
        // of 25 gives 2.0 * 75 / 100 = 1.5.
        for (int i = 0; i <= maxStepIndex; i++) {
            // Step value equals raw value * (100 - reduction in %) / 100
            double stepDuration = (cards.get(i).getRawValue() * (100 - stepReductions[i]) / 100);
            stepDurations[i] = stepDuration;
            totalRecipeTime += stepDuration;
        }
        // Shows the summed total time in the duration label.
        breadSelectionText.setText("" + UnitsHelper.formatDurationHours(totalRecipeTime));
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, (int)Math.round(totalRecipeTime*60));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String time = simpleDateFormat.format(calendar.getTime());
        // Show the corresponding step description
        stepTitleText.setText(cards.get(selectedStep).getName());
        // Check which image to display
        if (UserConfig.getInstance().getBoolean("B_OPTION_USE_FOOD_MIXER")) {
            // Same photo choice as in onCreateView, now for the current selectedStep.
            photoImage.setImageResource(stepImageResMixer[selectedStep]);
        } else {
            photoImage.setImageResource(stepImageRes[selectedStep]);
        }

        DebugLog.log("Method fragment - NotifyDataSetChanged (ComputerWeight)", 200);
        // Tells the adapter to redraw with the new durations and card states.
        stepAdapter.notifyDataSetChanged();
    }

    /**
     * Posts one help overlay after timing milliseconds through a Handler on the calling thread's
     * looper; when it is dismissed the next one is posted. Mode 300 shows the intro on the start
     * target, 200 the play text on the pause target, 100 the skip text on the reset target.
     */
    public void launchShowcaseDelayed(final int showCaseMode, int timing) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Optional extra paint to change the color/attributes of the text
                TextPaint contentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                contentPaint.setColor(context.getResources().getColor(R.color.app_color_SHOWCASE_Text));
                contentPaint.setTextSize(context.getResources().getDimension(R.dimen.showcase_size));
                // Any mode other than 100, 200 or 300 keeps the start target and sets no content
                // text.
                Target targetItem = MethodStepAdapter.startShowcaseTarget;
                switch (showCaseMode) {
                    case 200 :
                        targetItem = MethodStepAdapter.pauseShowcaseTarget;
                        break;
                    case 100 :
                        targetItem = MethodStepAdapter.resetShowcaseTarget;
                        break;
                    case 300 :
                        targetItem = MethodStepAdapter.startShowcaseTarget;
                        break;
                }
                // The targets are static fields of MethodStepAdapter, read when the overlay is
                // built.
                final ShowcaseView sv = new ShowcaseView.Builder(getActivity())
                        .withMaterialShowcase().setTarget(targetItem)
                        .withMaterialShowcase().setContentTextPaint(contentPaint)
                        .setStyle(R.style.BreadRecipedShowcaseTheme)
                        .hideOnTouchOutside()
                        .setShowcaseEventListener(new OnShowcaseEventListener() {
                            @Override
                            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                            }

                            @Override
                            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                                // Chain to the next help message
                                switch (showCaseMode) {
                                    case 200 :
                                        // Chaining: 300 leads to 200, 200 to 100, and 100 ends the
                                        // chain.
                                        launchShowcaseDelayed(100, BreadActivity.showcaseDelayMediumMs);
                                        break;
                                    case 300 :
                                        launchShowcaseDelayed(200, BreadActivity.showcaseDelayMediumMs);
                                        break;
                                    case 100 :
                                        break;
                                }
                            }

                            @Override
                            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                            }

                            @Override
                            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                            }
                        })
                        .build();

                sv.setButtonText(context.getResources().getString(R.string.help_dismiss_button_title));
                sv.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);

                // The dismiss button sits at the bottom left, with the same margin on all four
                // sides.
                int btnMarginLeftRight = (int)context.getResources().getDimension(R.dimen.button_margin);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(btnMarginLeftRight, btnMarginLeftRight, btnMarginLeftRight,btnMarginLeftRight);
                // Button at bottom left
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                sv.setButtonPosition(params);
                // The content text matches the target chosen above for the same mode.
                switch (showCaseMode) {
                    case 200 :
                        sv.setContentText(context.getResources().getString(R.string.help_method_play));
                        break;
                    case 100 :
                        sv.setContentText(context.getResources().getString(R.string.help_method_skip));
                        break;
                    case 300 :
                        sv.setContentText(context.getResources().getString(R.string.help_method_intro));
                        break;
                }
                sv.show();


            }
        }, timing);
    }

    // HTML entity of the circled step number
    public String stepNumberEntity(int n) {
        // Returns an HTML numeric character reference such as "&#9312" for n = 1, the circled
        // digit one, which formatStepLabel decodes with Html.fromHtml. Circled digits run
        // consecutively from 9312, so n maps directly onto them.
        return("&#"+Integer.toString(n+9311));
    }




    // Update the view as the timer progresses
    @Override
    public void onStepChanged() {
        // Timer callback: recomputing redraws durations and card states as the timer progresses.
        System.out.println("<><> Update Display onMinuteTick from Method");
        computeWeight(BreadFragment.computeMode);
    }


   @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only forwards to the base class.
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onClick(View v) {
        // The weight and temperature pickers report back through onActivityResult with codes 100
        // and 1200.
        switch (v.getId()) {
            case R.id.textView_total_bread_weight:
            case R.id.textView_title_bread_weight: {
                // The stored SI bread weight is converted to the display unit and a mixed fraction
                // for the picker's initial value.
                NumberPickerDialogFragment mWeightFragment = NumberPickerDialogFragment.newInstance(UnitsHelper.toMixedFraction(UnitsHelper.toWeightUnitValue(UserConfig.getInstance().getInt("INT_BREAD_WEIGHT"), 8).amount).amount, "Bread weight", "weight", 8);
                mWeightFragment.setMajorValues(new ArrayList(Arrays.asList(UnitsHelper.getWeightSteps(true, false, 8))));
                mWeightFragment.setMinorValues(new ArrayList(Arrays.asList(UnitsHelper.getWeightSteps(false, false, 8))));
                // Code 100 makes onActivityResult store the result as INT_BREAD_WEIGHT.
                mWeightFragment.setTargetFragment(this, 100);
                mWeightFragment.show(getActivity().getSupportFragmentManager(), "pick_number");
                break;
            }
                case R.id.imageView_help: {
                // The pending flags are set before the chain starts at the intro message.
                BreadActivity.pauseHelpPending = true;
                BreadActivity.resetHelpPending = true;
                launchShowcaseDelayed(300,BreadActivity.showcaseDelaySmallMs);
                break;
            }

            case R.id.textView_room_temperature:
            case R.id.textView_title_room_temperature: {
                // Manual temperature only when not in automatic mode
                if (!UserConfig.getInstance().getBoolean("B_OPTION_USE_AUTOMATIC_TEMPERATURE")) {
                    // In manual mode the picker starts at the current temperature converted to the
                    // display unit.
                    NumberPickerDialogFragment mTemperatureFragment = NumberPickerDialogFragment.newInstance(UnitsHelper.toDisplayTemperature(ambientTemperature).amount, context.getResources().getString(R.string.custo_picker_temperature_room_text), "temperature", 0);

                    mTemperatureFragment.setMajorValues(new ArrayList<>(Arrays.asList(UnitsHelper.getTemperatureSteps(true))));
                    mTemperatureFragment.setMinorValues(new ArrayList<>(Arrays.asList(UnitsHelper.getTemperatureSteps(false))));
                    // Code 1200 makes onActivityResult store the result as the ambient
                    // temperature.
                    mTemperatureFragment.setTargetFragment(this, 1200);
                    mTemperatureFragment.show(getActivity().getSupportFragmentManager(), "pick_number");
                } else {
                    SnackbarHelper.showWarning(v, context, context.getResources().getString(R.string.warning_automatic_temperature_mode));
                    System.out.println("Manual temperature requested while in Automatic mode  !!!");
                }
                break;
            }

            // BackDoor to recompute timing
            case R.id.textView_title_estimated_duration:
            case R.id.textView_title_breadSelection: {
                // Clicks 1 to 10 do nothing; clicks 11 to 14 each recompute timings, recipe and
                // list with the current mode.
                backDoorClicks += 1;
                // Recomputation is followed by a list rebuild and a restore of the last saved
                // scroll position.
                if (backDoorClicks > 10 && backDoorClicks < 15) {
                    SnackbarHelper.showWarning( rootView,context, context.getResources().getString(R.string.warning_bakingTime_BackDoor));
                    System.out.println("BackDoor for Baking Time reached !!!");
                    BreadCalculator.computeTimings(context);
                    computeWeight(BreadFragment.computeMode);
                    refreshStepList();
                    stepList.setSelectionFromTop(savedScrollPosition, savedScrollOffset);
                }
                // The 15th click resets the counter and recomputes with weight mode 100, so the
                // 16th click counts as the first again.
                if (backDoorClicks >= 15) {
                    backDoorClicks = 0;
                    System.out.println("Back Door Reset");
                    SnackbarHelper.showWarning( v,context, context.getResources().getString(R.string.clear_bakingTime_BackDoor));
                    BreadCalculator.computeTimings(context);
                    computeWeight(100);
                    refreshStepList();
                    stepList.setSelectionFromTop(savedScrollPosition, savedScrollOffset);
                }
                break;
            }
        }
}

    @Override
    public void onPause() {
        super.onPause();
        // Only the listener is removed here; the static timer is not cancelled and keeps its state
        // for the next instance.
        if (timer != null) {
            timer.removeListener(this);
        }
    }

}
