/*
 * Runs the bread settings screen, where sliders, spinners and tappable values set bread weight,
 * preferment, hydration, yeast, fermentation temperature and batch count, all kept in the
 * UserConfig singleton. Each user change stores its value there and then calls computeWeight.
 * computeWeight pushes the stored values back into the widgets, calls
 * BreadCalculator.computeRecipe and computeTimings, reads the results back from UserConfig and
 * redraws weights, dough temperature, baking time, highlights and colors. Tapping a value opens a
 * number or bread picker dialog targeted at this fragment, and its answer comes back through
 * onActivityResult under a request code that for weights also becomes computeMode. The
 * updatingWidgets flag wraps programmatic updates so the spinner listeners skip them, while the
 * seekbar listeners only act on changes where fromUser is true.
 */
package com.support.android.designlibdemo;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.support.android.designlibdemo.core.BaseFragment;
import com.support.android.designlibdemo.core.fermentation.BreadCalculator;
import com.support.android.designlibdemo.settings.UserConfig;
import com.support.android.designlibdemo.core.units.UnitsHelper;
import com.support.android.designlibdemo.utils.DebugLog;
import com.support.android.designlibdemo.widgets.BasicBreadPickerDialogFragment;
import com.support.android.designlibdemo.widgets.NumberPickerDialogFragment;
import com.support.android.designlibdemo.widgets.SnackbarHelper;
import com.tost.gilles.frenchbreadrecipemaker.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the click listener for every tappable value, image and title registered in onCreateView.
 * The spinners receive their own anonymous item-selected listeners there, and a spinner holds a
 * single such listener, so those anonymous ones are the ones that receive selections.
 */
public class BreadFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Chooses which weight drives the recompute: 100 for bread weight, 600 for flour weight, 700
     * for dough weight, the same numbers as the picker request codes that set it. It is static, so
     * the choice is shared by every instance and survives a new fragment.
     */
    public static int computeMode = 100;
    /**
     * Counts computeWeight calls for the debug log and debug snackbar; being static, it keeps
     * counting across fragment instances.
     */
    static int computeCount;
    //Indexes of the comma separated values of a ferment parameters entry (name, image, hydration, percent)
    public static int nameIndex =	1;
    /**
     * Field 0 of each entry is never read in this file; each field is taken with split(",") and
     * trim(), so spaces around the commas do no harm.
     */
    public static int imageIndex = 	2;
    public static int hydrationIndex = 	3;
    public static int percentIndex = 	4;
    /**
     * These static view references are overwritten each time onCreateView runs, so they point at
     * the most recently inflated layout.
     */
    public static Spinner fermentSpinner = null;
    public static Spinner yeastSpinner = null;
    public static Spinner doughTemperatureSpinner = null;
    public static Spinner fermentationTemperatureSpinner = null;
    public static ImageView breadImage = null;
    public static int minHydrationOffset = -50;
    public static int lowestOffset = -60;
    public static int sizeScale = 0;
    public static int codeIndex=0;
    /**
     * Assigned from the local view of the same name at the very end of onCreateView; computeWeight
     * and the other methods pass it to BreadCalculator and SnackbarHelper.
     */
    protected View rootView;//niv0 de la hierarchie

    public final int levelOne = 1;
    public final int levelTwo = 2;
    public final int levelThree =3;
    public final int levelFour =4;
    public Context context;
    /**
     * Starts at 1 and changes only when the batch picker returns, clamped to at least 1. It seeds
     * that picker, while the number displayed comes from INT_BREAD_BATCH_NUMBER.
     */
    int batchNumber = 1;
    TextView totalBreadWeightText = null;
    TextView totalBreadWeightBatchText = null;
    SeekBar totalWeightSeekBar = null;
    SeekBar fermentPercentSeekBar=null;
    SeekBar hydrationSeekBar=null;
    SeekBar yeastSeekBar=null;
    SeekBar bakingTimeSeekBar=null;
    TextView fermentPercentText = null;
    TextView yeastPercentText = null;
    TextView hydrationPercentText=null;
    TextView flourWeightText=null;
    TextView doughWeightText=null;
    TextView flourWeightBatchText=null;
    TextView doughWeightBatchText=null;
    TextView bakingTimeText=null;
    TextView roomTemperatureText=null;
    TextView breadImageTitleText = null;

    TextView breadWeightTitleText = null;
    TextView breadTitleTextB = null;
    TextView breadMinusText=null;
    TextView breadPlusText=null;
    TextView waterTitleText = null;
    TextView hydrationMinusText=null;
    TextView hydrationPlusText=null;
    TextView yeastTitleText = null;
    TextView yeastTitleTextB = null;
    TextView yeastMinusText=null;
    TextView yeastPlusText=null;
    TextView fermentTitleText = null;
    TextView fermentTitleTextB = null;
    TextView prefermentHydrationText=null;
    TextView fermentMinusText=null;
    TextView fermentPlusText=null;
    TextView prefermentSubtitleText=null;
    TextView sandTimeTitleText = null;
    TextView fermentationTemperatureTitleText = null;
    TextView bakingTitleText = null;
    TextView bakingMinusText=null;
    TextView bakingPlusText=null;
    TextView doughTitleTextB = null;
    TextView flourTitleTextB = null;
    TextView waterTitleTextB = null;
    TextView doughWeightTitleText = null;
    TextView flourWeightTitleText = null;
    TextView doughTemperatureTitleText = null;
    TextView doughTemperatureIngredientText = null;
    TextView doughTemperatureModeText = null;
    TextView batchNumberText = null;
    TextView batchTextLabel = null;
    ImageView fermentImage = null;
    ImageView waterImage = null;
    ImageView yeastImage = null;
    ImageView helpImage = null;

    /**
     * Placeholder values that onCreateView replaces with the real display metrics.
     */
    int screenWidth = 256;
    int screenHeight =256;
    int screenDiagonal =1024;
    double screenDensity = 1.0;
    double lastDoubleValue = 0;
    /**
     * Refreshed from INT_AMBIENT_TEMPERATURE only in initWidgetParameters.
     */
    private int ambientTemperature = 44;
    /**
     * Held in Celsius. computeWeight reloads it from INT_DOUGH_TEMPERATURE, the temperature picker
     * sets it, and onClick converts it to the display unit to seed that picker.
     */
    private int doughTemperature = 0;
    /**
     * Seed values for the weight pickers. onClick recomputes the bread weight from the seekbar
     * when it is tapped, and computeWeight caches the flour and dough weights as whole grams.
     */
    double totalBreadWeight=0;
    double flourWeight=0;
    double doughWeight = 0;
    public static int counter2=0;

    // Set while the widgets are updated programmatically, so that their listeners ignore these changes
    boolean updatingWidgets = false;
    /**
     * Set on ACTION_DOWN over the ferment spinner and cleared by the next selection that is not
     * programmatic, so only a touch-driven choice overwrites the stored ferment percent.
     */
    boolean userTouchingFerment = false;

    public BreadFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout, finds the widgets, builds the three spinner adapters and all listeners,
     * seeds the widgets once while BreadActivity.initBreadWidgets is set, and records the screen
     * metrics. updatingWidgets stays true for the whole method, so selections made during setup do
     * not reach the spinner handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DebugLog.log("Bread fragment - OnCreateView (launch)",200);
        View rootView = inflater.inflate(R.layout.bread_fragment, container, false);

        updatingWidgets = true;

        fermentPercentSeekBar = (SeekBar)rootView.findViewById(R.id.seekBar_ferment_percent);
        hydrationSeekBar = (SeekBar)rootView.findViewById(R.id.seekBar_hydration_percent);
        yeastSeekBar = (SeekBar)rootView.findViewById(R.id.seekBar_yeast_percent);
        bakingTimeSeekBar = (SeekBar)rootView.findViewById(R.id.seekBar_baking_time);
        totalWeightSeekBar = (SeekBar)rootView.findViewById(R.id.seekBar_total_bread_weight);

        //Max of the seekbars
        int boundMassTotal = (UserConfig.maxDoughWeight-UserConfig.breadWeightOffset)/UserConfig.weightStep;
        // Weight = progress * weightStep + breadWeightOffset, so the max counts the steps up to
        // maxDoughWeight. With an offset of 100, a step of 50 and a top of 2000, the max is (2000
        // - 100) / 50 = 38.
        totalWeightSeekBar.setMax(boundMassTotal);
        // Same mapping as the weight bar: percent = progress * fermentStep + fermentOffset. The
        // max is therefore the number of steps from the offset up to maxFermentPercent, for
        // example (100 - 0) / 5 = 20 with an offset of 0 and a step of 5.
        fermentPercentSeekBar.setMax((UserConfig.maxFermentPercent - UserConfig.fermentOffset) / UserConfig.fermentStep);
        // These three bars take a stored step count directly as their max, with no offset
        // arithmetic.
        hydrationSeekBar.setMax(UserConfig.hydrationSteps);
        yeastSeekBar.setMax(UserConfig.yeastPercentSteps);
        bakingTimeSeekBar.setMax(UserConfig.hourSteps);

        //Weight values
        totalBreadWeightText = (TextView)rootView.findViewById(R.id.textView_total_bread_weight);
        totalBreadWeightBatchText = (TextView)rootView.findViewById(R.id.textView_total_bread_weight_batch);
        flourWeightText = (TextView)rootView.findViewById(R.id.textView_flour_weight);
        flourWeightBatchText = (TextView)rootView.findViewById(R.id.textView_flour_weight_batch);
        doughWeightText = (TextView)rootView.findViewById(R.id.textView_estimated_dough_weight);
        doughWeightBatchText = (TextView)rootView.findViewById(R.id.textView_estimated_dough_weight_batch);

        //Text parameters
        roomTemperatureText = (TextView)rootView.findViewById(R.id.textView_room_temperature);
        bakingTimeText = (TextView)rootView.findViewById(R.id.textView_bakingTime);
        fermentPercentText = (TextView)rootView.findViewById(R.id.textview_ferment_percent);
        prefermentHydrationText = (TextView)rootView.findViewById(R.id.textView_preferment_hydration_percent);
        prefermentSubtitleText = (TextView)rootView.findViewById(R.id.textView_subtitle_preferment);
        hydrationPercentText = (TextView)rootView.findViewById(R.id.textView_hydration_percent);
        yeastPercentText = (TextView)rootView.findViewById(R.id.textView_bread_fragment_yeast_percent);
        batchTextLabel = (TextView)rootView.findViewById(R.id.textView_bread_batch_text);
        batchNumberText = (TextView)rootView.findViewById(R.id.textView_bread_batch_number);

        //Text Titles/labels
        breadImageTitleText = (TextView)rootView.findViewById(R.id.textView_title_imageView_Bread);
        breadWeightTitleText = (TextView)rootView.findViewById(R.id.textView_title_bread_weight);

        breadMinusText = (TextView)rootView.findViewById(R.id.textView_bread_minus);
        breadPlusText = (TextView)rootView.findViewById(R.id.textView_bread_plus);
        waterTitleText = (TextView)rootView.findViewById(R.id.textView_title_Water);
        hydrationPercentText = (TextView)rootView.findViewById(R.id.textView_hydration_percent);
        hydrationMinusText = (TextView)rootView.findViewById(R.id.textView_hydration_minus);
        hydrationPlusText = (TextView)rootView.findViewById(R.id.textView_hydration_plus);

        yeastTitleText = (TextView)rootView.findViewById(R.id.textView_title_yeast);
        yeastMinusText = (TextView)rootView.findViewById(R.id.textView_yeast_minus);
        yeastPlusText = (TextView)rootView.findViewById(R.id.textView_yeast_plus);

        fermentTitleText = (TextView)rootView.findViewById(R.id.textView_title_Ferment);
        fermentMinusText = (TextView)rootView.findViewById(R.id.textView_ferment_minus);
        fermentPlusText = (TextView)rootView.findViewById(R.id.textView_ferment_plus);

        sandTimeTitleText = (TextView)rootView.findViewById(R.id.textView_title_sandtime);
        fermentationTemperatureTitleText = (TextView)rootView.findViewById(R.id.textView_title_fermentation_temperature);
        bakingMinusText = (TextView)rootView.findViewById(R.id.textView_baking_minus);
        bakingPlusText = (TextView)rootView.findViewById(R.id.textView_baking_plus);


        doughTemperatureTitleText = (TextView)rootView.findViewById(R.id.textView_title_dough_temperature);

        //SPINNERS
        fermentSpinner = (Spinner)rootView.findViewById(R.id.spinner_ferment_percent);
        yeastSpinner = (Spinner)rootView.findViewById(R.id.spinner_yeast_percent);
        fermentationTemperatureSpinner = (Spinner)rootView.findViewById(R.id.spinner_baking_time);

        doughWeightTitleText = (TextView)rootView.findViewById(R.id.textView_title_dough_weight);
        flourWeightTitleText = (TextView)rootView.findViewById(R.id.textView_title_flour_weight);
        doughTemperatureIngredientText = (TextView)rootView.findViewById(R.id.textView_Ingredient_dough_temperature);
        doughTemperatureModeText = (TextView)rootView.findViewById(R.id.textView_Ingredient_dough_temperature_auto_manual);

        // Underlined values are the ones that open a picker when tapped; each receives this
        // fragment as its click listener below.
        totalBreadWeightText.getPaint().setUnderlineText(true);
        doughWeightText.getPaint().setUnderlineText(true);
        flourWeightText.getPaint().setUnderlineText(true);
        doughTemperatureIngredientText.getPaint().setUnderlineText(true);
        batchTextLabel.getPaint().setUnderlineText(true);
        batchNumberText.getPaint().setUnderlineText(true);

        helpImage = (ImageView) rootView.findViewById(R.id.imageView_help);

        //Creation of the Spinner for the Fermentation
        String[] fermentParameters=context.getResources().getStringArray(R.array.list_of_ferments_parameters);
        // Each parameters entry is a comma separated record, and only its name field goes into the
        // spinner. Spinner position i is therefore record i, which the selection listener and
        // setExternalParameters (through INT_FERMENT_TYPE) both rely on.
        String[] fermentDisplay = new String[getResources().getStringArray(R.array.list_of_ferments_parameters).length];
        for (int y=0;y<=fermentDisplay.length-1;y++) {
            fermentDisplay[y] = fermentParameters[y].split(",")[nameIndex].trim();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>( context,android.R.layout.simple_spinner_item,fermentDisplay);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fermentSpinner.setAdapter(adapter);
        fermentSpinner.setOnItemSelectedListener(this);

        //Creation of the Spinner for the Yeast
        String[] yeastParameters=context.getResources().getStringArray(R.array.list_of_yeasts);
        // The yeast listener reads list_of_yeasts_percent_standard_by_type, list_of_yeasts_ratio
        // and list_of_yeast_image_by_type at the selected position, so those arrays must have the
        // same order and length as list_of_yeasts.
        ArrayAdapter<String> yeastAdapter = new ArrayAdapter<String>( context,android.R.layout.simple_spinner_item,yeastParameters);
        yeastAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yeastSpinner.setAdapter(yeastAdapter);
        yeastSpinner.setOnItemSelectedListener(this);


        //Creation of the Spinner for the Bulk Fermentation Temperature
        String[] fermentationTemperatureDisplay = context.getResources().getStringArray(R.array.list_of_fermentation_temperature_text);
        // The spinner shows the text array, but the listener and setExternalParameters read
        // list_of_fermentation_temperature_number at the same position, so the two arrays are
        // matched index for index.
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>( context,android.R.layout.simple_spinner_item,fermentationTemperatureDisplay);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fermentationTemperatureSpinner.setAdapter(adapter3);
        fermentationTemperatureSpinner.setOnItemSelectedListener(this);

        breadImage =  (ImageView) rootView.findViewById(R.id.imageView_Bread);
        fermentImage =  (ImageView) rootView.findViewById(R.id.imageView_Ferment);
        waterImage =  (ImageView) rootView.findViewById(R.id.imageView_Water);
        yeastImage =  (ImageView) rootView.findViewById(R.id.imageView_Yeast);

        DebugLog.log("Bread Fragment - initialisationWidgetParameters " +BreadActivity.initBreadWidgets,100);
        UserConfig.getInstance().getBoolean("B_CUSTO_PARAMETER_SAVED");

        // The flag is cleared right after the call, so initWidgetParameters runs only on the first
        // view creation after BreadActivity sets it. Later creations rely on the computeWeight
        // call in onViewCreated to fill the widgets.
        if (BreadActivity.initBreadWidgets) {
            DebugLog.log("Bread fragment - OnCreateView initWidgetParameters = true",200);
            initWidgetParameters();
            BreadActivity.initBreadWidgets=false;
        }

        /* Click listeners for quick customisation */
        totalBreadWeightText.setOnClickListener(this);
        // Each value and its title share one picker: onClick maps both ids to the same case.
        breadWeightTitleText.setOnClickListener(this);

        breadImage.setOnClickListener(this);
        fermentImage.setOnClickListener(this);
        waterImage.setOnClickListener(this);
        yeastImage.setOnClickListener(this);


        flourWeightText.setOnClickListener(this);
        doughWeightText.setOnClickListener(this);
        batchNumberText.setOnClickListener(this);
        batchTextLabel.setOnClickListener(this);
        doughWeightTitleText.setOnClickListener(this);
        flourWeightTitleText.setOnClickListener(this);

        doughTemperatureIngredientText.setOnClickListener(this);
        doughTemperatureTitleText.setOnClickListener(this);

        helpImage.setOnClickListener(this);

        // Only records that the next selection is the user's. It runs before the spinner opens its
        // dropdown, on the press.
        fermentSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN)
                    userTouchingFerment = true;
                // Returning false leaves the touch to the spinner, so it still opens its dropdown.
                return false;
            }
        });

        // Setting this listener takes over from the fragment-level one registered earlier, since a
        // spinner keeps a single item-selected listener.
        fermentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0 , View arg1, int argPosition, long arg3) {
                // Ignore the selections made while the widgets are updated programmatically
                if(!updatingWidgets) {

                    // Reads three fields of the selected record: the percent is parsed as an int,
                    // the hydration as a double, and the image name is used as a drawable name. A
                    // non-numeric percent or hydration field makes the parse throw
                    // NumberFormatException.
                    String fermentPercentTemp = context.getResources().getStringArray(R.array.list_of_ferments_parameters)[argPosition].split(",")[percentIndex].trim();
                    String imageString =  context.getResources().getStringArray(R.array.list_of_ferments_parameters)[argPosition].split(",")[imageIndex].trim();
                    String hydrationPercentTemp = context.getResources().getStringArray(R.array.list_of_ferments_parameters)[argPosition].split(",")[hydrationIndex].trim();
                    int fermentPercent = Integer.parseInt(fermentPercentTemp);
                    double hydrationPercent = Double.parseDouble(hydrationPercentTemp);
                    UserConfig.getInstance().setInt("INT_FERMENT_TYPE", argPosition);
                    UserConfig.getInstance().setDouble("D_FERMENT_HYDRATION_PERCENT", hydrationPercent);

                    // Only a touch-driven choice stores the type's default percent. After a
                    // programmatic one the stored percent stays, and the seekbar and label set
                    // just below show the default only until computeWeight redraws them from
                    // storage.
                    if(userTouchingFerment) {
                        UserConfig.getInstance().setInt("INT_FERMENT_PERCENT", fermentPercent);
                        userTouchingFerment = false;
                    }
                    // Inverse of percent = progress * fermentStep + fermentOffset; with an offset
                    // of 0 and a step of 5, a default of 25 % gives progress 5.
                    fermentPercentSeekBar.setProgress((fermentPercent - UserConfig.fermentOffset) / UserConfig.fermentStep);
                    fermentPercentText.setText(fermentPercentTemp + " %");

                    // The drawable is looked up at run time by the name taken from the record;
                    // getIdentifier returns 0 when no drawable has that name.
                    int idImage = context.getResources().getIdentifier("drawable/" + imageString, null, context.getPackageName());
                    fermentImage.setImageResource(idImage);

                    // The current computeMode is kept, so whichever weight the user last fixed
                    // still drives the recompute.
                    computeWeight(computeMode, "spinnerFermentWidget");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        yeastSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0 , View arg1, int argPosition, long arg3) {
                // Ignore the selections made while the widgets are updated programmatically
                if(!updatingWidgets) {
                    //Update of the yeast percentage value
                    String yeastPercentTemp = context.getResources().getStringArray(R.array.list_of_yeasts_percent_standard_by_type)[argPosition];
                    String yeastRatioTemp = context.getResources().getStringArray(R.array.list_of_yeasts_ratio)[argPosition];
                    String imageString =  context.getResources().getStringArray(R.array.list_of_yeast_image_by_type)[argPosition];
                    int yeastPercent = Integer.parseInt(yeastPercentTemp);
                    // The stored percent, slider and label are reset only when the type's standard
                    // percent is 0. For any other type the user's current yeast percent is kept
                    // and only the image, type and ratio change.
                    if (yeastPercent==0) {
                        yeastSeekBar.setProgress((int) ((yeastPercent - UserConfig.yeastOffset) / UserConfig.yeastPercentStep));
                        yeastPercentText.setText(yeastPercentTemp + " %");
                        UserConfig.getInstance().setDouble("D_YEAST_PERCENT", yeastPercent);
                    }

                    //Update of the yeast image value
                    int idImage = context.getResources().getIdentifier("drawable/" + imageString, null, context.getPackageName());
                    yeastImage.setImageResource(idImage);

                    // Both are stored before computeWeight, whose setExternalParameters step puts
                    // the spinner back on INT_YEAST_TYPE.
                    UserConfig.getInstance().setInt("INT_YEAST_TYPE", argPosition);
                    UserConfig.getInstance().setDouble("D_YEAST_TYPE_RATIO", Double.parseDouble(yeastRatioTemp));

                    computeWeight(computeMode, "spinnerYeastWidget");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        fermentationTemperatureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0 , View arg1, int argPosition, long arg3) {
                // Ignore the selections made while the widgets are updated programmatically
                if(!updatingWidgets) {
                    //Update of the fermentation temperature value
                    String fermentationTempTemp = context.getResources().getStringArray(R.array.list_of_fermentation_temperature_number)[argPosition];
                    int fermentationTempTemp2 = Integer.parseInt(fermentationTempTemp);
                    UserConfig.getInstance().setInt("INT_FERMENTATION_TEMPERATURE", fermentationTempTemp2);
                    computeWeight(computeMode,"spinnerTemperatureFermentationWidget");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        totalWeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The getParent check skips a bar that is no longer in a layout. fromUser
                // separates drags from the setProgress calls in computeWeight and
                // setExternalParameters; without it, each redraw would call computeWeight again.
                if (seekBar.getParent()!=null)
                    if (fromUser) {
                        // For example, progress 20 with a step of 50 and an offset of 100 gives 20
                        // * 50 + 100 = 1100.
                        int totalBreadWeightProgress = progress * (UserConfig.weightStep) + UserConfig.breadWeightOffset;
                        totalBreadWeightText.setText(UnitsHelper.formatWeightFromSI(totalBreadWeightProgress, 8, 0));
                        totalBreadWeightBatchText.setText(UnitsHelper.formatWeightFromSI(totalBreadWeightProgress, 8, 2));
                        UserConfig.getInstance().setInt("INT_BREAD_WEIGHT", totalBreadWeightProgress);
                        // Dragging the bread weight makes it the driver again, whatever flour or
                        // dough weight a picker fixed before.
                        computeMode = 100;
                        computeWeight(computeMode,"seekBar_totalBreadWeight");
                    }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        fermentPercentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar.getParent()!=null)
                    if (fromUser) {
            /* When the ferment goes up from 0% while "No ferment" is selected, the first ferment type gets selected */

                        int fermentStartProgress = UserConfig.getInstance().getInt("INT_FERMENT_PERCENT");
                        // Inverse of the progress formula used when the ferment seekbar is set:
                        // percent = progress * fermentStep + fermentOffset.
                        int fermentProgress = progress * UserConfig.fermentStep + UserConfig.fermentOffset;
                        // fermentStartProgress is the percent stored before this drag, read before
                        // the new one is saved, so the check below catches the move away from 0
                        // only once.
                        int fermentTypeProgress = UserConfig.getInstance().getInt("INT_FERMENT_TYPE");
                        String FermentSpinnerComparator = context.getResources().getStringArray(R.array.list_of_ferments_parameters)[fermentTypeProgress].split(",")[nameIndex].trim();

                        // Moving off 0 % while the stored type is the record named "No ferment"
                        // switches to the first record. The trimmed name must equal that text
                        // exactly for the switch to happen.
                        if (fermentStartProgress == 0 && fermentProgress>0 && FermentSpinnerComparator.equals("No ferment")){
                            fermentTypeProgress = 0;
                            fermentSpinner.setSelection(0);
                        }

                        fermentPercentText.setText(Integer.toString(fermentProgress) + " %");
                        UserConfig.getInstance().setInt("INT_FERMENT_PERCENT", fermentProgress);
                        // The type, possibly reset to 0 above, is stored with the percent so both
                        // are in place before the recompute.
                        UserConfig.getInstance().setInt("INT_FERMENT_TYPE", fermentTypeProgress);
                        computeWeight(computeMode,"seekBar_fermentPercent");
                    }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        hydrationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar.getParent()!=null)
                    if (fromUser) {
                        // Hydration = progress * hydrationStep + hydrationOffset.
                        int hydrationProgress =  progress*UserConfig.hydrationStep + UserConfig.hydrationOffset;
                        // With an offset of 50 and a step of 1, progress 15 gives 15 * 1 + 50 = 65
                        // %.
                        hydrationPercentText.setText(hydrationProgress + " %");
                        UserConfig.getInstance().setInt("INT_HYDRATION_PERCENT", hydrationProgress);
                        computeWeight(computeMode,"seekBar_hydrationPercent");
                    }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        yeastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar.getParent()!=null)
                    if (fromUser) {

            /* When the yeast goes up from 0% while "No yeast" is selected, the first yeast type gets selected */
                        double yeastStartProgress =UserConfig.getInstance().getInt("D_YEAST_PERCENT");
                        // The stored percent, ratio and type are read before anything is written,
                        // so the check below compares against the state from before this drag.
                        double	yeastTypeRatio = UserConfig.getInstance().getDouble("D_YEAST_TYPE_RATIO");
                        int	yeastTypeProgress = UserConfig.getInstance().getInt("INT_YEAST_TYPE");
                        String YeastSpinnerCompar = context.getResources().getStringArray(R.array.list_of_yeasts)[yeastTypeProgress];
                        // For example, progress 4 with a step of 0.25 gives 1.0, and the label
                        // shows it through Double.toString as "1.0 %".
                        double yeastProgress = progress * UserConfig.yeastPercentStep;

                        //Setting of yeast percent text view
                        yeastPercentText.setText((Double.toString(yeastProgress)) + " %");

                        // Same rule as the ferment bar: leaving 0 % while the selected entry is
                        // "No yeast" selects the first yeast type, and the type stored below
                        // follows that choice.
                        if (yeastStartProgress == 0.0 && yeastProgress>0.0 && YeastSpinnerCompar.equals("No yeast")){
                            yeastTypeProgress = 0;
                            yeastSpinner.setSelection(0);
                        }

                        //We update Application preferences
                        UserConfig.getInstance().setDouble("D_YEAST_PERCENT", yeastProgress);
                        UserConfig.getInstance().setDouble("D_YEAST_TYPE_RATIO", yeastTypeRatio);
                        UserConfig.getInstance().setInt("INT_YEAST_TYPE", yeastTypeProgress);
                        // Each yeast drag also stores maxTimeHours as INT_TIMING_DRIVER before the
                        // recompute.
                        UserConfig.getInstance().setInt("INT_TIMING_DRIVER", UserConfig.maxTimeHours);

                        computeWeight(computeMode,"seekBar_yeastPercent");
                    }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // The baking time seekbar only displays the value
        bakingTimeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps the thumb from following the finger; only
                // setProgress from the computed total time moves it.
                return true;
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Diagonal in pixels by Pythagoras, truncated to an int; a 1080 by 1920 screen gives
        // sqrt(1166400 + 3686400) ≈ 2202.9, stored as 2202.
        screenDiagonal = (int) Math.sqrt( (dm.widthPixels*dm.widthPixels) + (dm.heightPixels*dm.heightPixels) );
        screenDensity = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        this.rootView = rootView;

        DebugLog.log("Bread fragment - OnCreateView (End): ",200);
        // Cleared last, so only selections made after setup reach the spinner handlers.
        updatingWidgets = false;

        return rootView;
    }

    /**
     * Applies a picker result chosen by request code. Weight pickers store a rounded SI weight,
     * make it the driver and return to automatic dough temperature. The temperature picker stores
     * Celsius and switches to manual. The batch picker stores the count, and the bread picker
     * loads a whole new bread. Any other code returns before computeWeight.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

        String incomingValue = "value";
        if (requestCode == 100) {
            // The picker works in the display unit, and toSIWeight converts back with the same
            // type code 8 used when the bread picker was opened; 1000 is used when the extra is
            // missing.
            double value = UnitsHelper.toSIWeight(data.getDoubleExtra(incomingValue, 1000), 8);
            // Rounded to whole grams, so a converted weight of 499.7 is stored as 500.
            int valueI = (int) Math.round(value);
            UserConfig.getInstance().setInt("INT_BREAD_WEIGHT", valueI);
            computeMode = 100;
            // Fixing any weight returns the dough temperature to automatic mode, so the label in
            // computeWeight shows the automatic text.
            BreadActivity.manualDoughTemperature = false;
        } else if (requestCode == 700){
            double value = UnitsHelper.toSIWeight(data.getDoubleExtra(incomingValue, 1000), 7);
            int valueI = (int) Math.round(value);
            UserConfig.getInstance().setInt("INT_DOUGH_WEIGHT", valueI);
            computeMode = 700;
            BreadActivity.manualDoughTemperature = false;
        } else if (requestCode == 1500){
            double value = data.getDoubleExtra(incomingValue, 1);
            batchNumber = (int) value;
            // A picked count is truncated first, so 0.5 becomes 0, and anything below 1 is then
            // raised to 1.
            if(batchNumber < 1 ) batchNumber  = 1;
            UserConfig.getInstance().setInt("INT_BREAD_BATCH_NUMBER",batchNumber);
            ((BreadActivity)getContext()).updateBreadTabTitle();
        } else if (requestCode == 600){
            double value = UnitsHelper.toSIWeight(data.getDoubleExtra(incomingValue, 1000), 0);
            int valueI = (int) Math.round(value);
            UserConfig.getInstance().setInt("INT_FLOUR_ROUNDED_WEIGHT_TO_ADD", valueI);
            computeMode = 600;
            BreadActivity.manualDoughTemperature = false;
        } else if (requestCode == 900){
            double value = data.getDoubleExtra(incomingValue, 24);
            // Both casts truncate: a picked 24.6 is passed as 24, and any fraction left by the
            // conversion is dropped, not rounded.
            int valueI = (int)value;
            int valueC = (int)UnitsHelper.toCelsius(valueI).amount;
            doughTemperature=valueC;
            UserConfig.getInstance().setInt("INT_DOUGH_TEMPERATURE", doughTemperature);
            BreadActivity.manualDoughTemperature = true;
            BreadIngredientsFragment.ingredientsIndex = 0;
        } else if (requestCode == 800){
            int value = data.getIntExtra(incomingValue,0);
            // The picked index serves as bread type, category and yeast position alike. The recipe
            // is computed in mode 100 here, then computeWeight recomputes with the current
            // computeMode.
            HomeFragment.selectedBread=value;
            String[] breadParametersList =  context.getResources().getStringArray(R.array.list_of_bread_ingredients);
            BreadCalculator.loadBreadParameters(breadParametersList,value,value,value,context,rootView);
            BreadCalculator.computeRecipe(100, context,rootView);
            HomeFragment.defaultBreadInitialised = false;
            BreadActivity.manualDoughTemperature=false;
            DebugLog.log("Bread Fragment - initialisationDefaultBread " + HomeFragment.defaultBreadInitialised,100);
        } else {
                return;
        }

        computeWeight(computeMode,"onActivityResult");
    }

    /**
     * Each value listener, picker result, onViewCreated and refreshContent ends here. The method
     * snapshots the flour weight, pushes the stored values into the widgets, runs computeRecipe in
     * the given mode, then reads the results back from UserConfig and redraws weights,
     * temperature, highlights, titles, timings and the bread image. Every caller in this file
     * passes computeMode as argMode.
     */
    public void computeWeight(int argMode,String caller) {
        SnackbarHelper.showWarningIfDebug(rootView, context,"Bread Fragment: Compute_Weight called #"+computeCount);
        computeCount++;
        DebugLog.log("Bread fragment - Compute_Weight from "+caller+" #"+Integer.toString(computeCount),200);
        // Read before the recompute so a change in the flour to add can be detected after it.
        int oldFlourValue = UserConfig.getInstance().getInt("INT_FLOUR_ROUNDED_WEIGHT_TO_ADD");

        //We refresh the widgets from the stored parameters
        setExternalParameters();

        //We calculate values of the recipes
        BreadCalculator.computeRecipe(argMode, context, rootView);

        //We get the bread and flour weight variables
        int totalBreadWeight = UserConfig.getInstance().getInt("INT_BREAD_WEIGHT");
        // These are the values after the recompute; the flour value is the rounded weight to add,
        // the same key the flour picker writes.
        int doughWeight = UserConfig.getInstance().getInt("INT_DOUGH_WEIGHT");
        double prefermentHydrationPercent = UserConfig.getInstance().getDouble("D_FERMENT_HYDRATION_PERCENT");
        int fermentType = UserConfig.getInstance().getInt("INT_FERMENT_TYPE");
        doughTemperature = UserConfig.getInstance().getInt("INT_DOUGH_TEMPERATURE");
        int flourWeightToAddRaw = UserConfig.getInstance().getInt("INT_FLOUR_ROUNDED_WEIGHT_TO_ADD");
        int batchCount = UserConfig.getInstance().getInt("INT_BREAD_BATCH_NUMBER");

        batchNumberText.setText(Integer.toString(batchCount));

        //Keeps the listeners of the seekbars and inputs from reacting to the updates below
        updatingWidgets = true;

        /* UI Update of all the widget through id */
        totalBreadWeightText.setText(UnitsHelper.formatWeightFromSI(totalBreadWeight, 8,0));
        totalBreadWeightBatchText.setText(UnitsHelper.formatWeightFromSI(totalBreadWeight, 8,2));

        // Integer division snaps the weight to a step: with an offset of 100 and a step of 50,
        // 1230 gives 1130 / 50 = 22, which the bar shows as 1200.
        int breadWeightWidget = (totalBreadWeight - UserConfig.breadWeightOffset)/UserConfig.weightStep;
        totalWeightSeekBar.setProgress(breadWeightWidget);
        DebugLog.log("Bread fragment - Compute Weight - TotalWeight progress " +Integer.toString(breadWeightWidget),100 );
        // Each weight goes to two views with the same type code, once with a last argument of 0
        // and once with 2; the second view is the batch one.
        flourWeightText.setText(UnitsHelper.formatWeightFromSI(flourWeightToAddRaw,0, 0));
        flourWeightBatchText.setText(UnitsHelper.formatWeightFromSI(flourWeightToAddRaw,0, 2));
        // Cached for onClick, which seeds the flour and dough pickers from these fields.
        this.flourWeight = flourWeightToAddRaw;
        doughWeightText.setText(UnitsHelper.formatWeightFromSI(doughWeight, 7, 0));
        doughWeightBatchText.setText(UnitsHelper.formatWeightFromSI(doughWeight, 7, 2));
        this.doughWeight = doughWeight;

        doughTemperatureIngredientText.setText(UnitsHelper.formatTemperatureConverted(doughTemperature));

        String DoughTAuto = context.getResources().getString(R.string.bread_text_auto);
        String DoughTManual = context.getResources().getString(R.string.bread_text_manual);

        // The label follows BreadActivity.manualDoughTemperature, which the temperature picker
        // sets and each weight or bread pick clears.
        doughTemperatureModeText.setText(BreadActivity.manualDoughTemperature ?  "("+DoughTManual+")" : "("+DoughTAuto+")" );

        //If flour weight to add have been modified, we update the boolean to true to make sure that the change will update the ingredient List fragment
        if (oldFlourValue!=flourWeightToAddRaw) {
            BreadIngredientsFragment.ingredientsChanged=true;
        }

        // May show the no-yeast warning snackbar, which then appears on every recompute while both
        // percents are 0.
        updateWidgetColor();

        //Now we need to do the font bolds for what has to be bold and not bold for what has to be non bold.

        String starStringTOTAL ="";
        String starStringDOUGH="";
        String starStringFLOUR="";

        int boldForTOTAL =0;
        int boldForFLOUR=0;
        int boldForDOUGH =0;
        int boldForTOTALTITLE =0;
        int boldForFLOURTITLE=0;
        int boldForDOUGHTITLE =0;

        //Bread weight bolded if mode == 100
        if(computeMode == 100){
            starStringTOTAL = "\u2022"+" "; //Unicode bullet
            boldForTOTAL =Typeface.BOLD;
            boldForTOTALTITLE=Typeface.BOLD;
        }else if (computeMode ==600){
            starStringFLOUR = "\u2022"+" ";
            boldForFLOUR=Typeface.BOLD;
            boldForFLOURTITLE=Typeface.BOLD;
        }else if (computeMode == 700 ){
            starStringDOUGH = "\u2022"+" ";
            boldForDOUGH=Typeface.BOLD;
            boldForDOUGHTITLE=Typeface.BOLD;
        }

        //Updating Main Text settings depending on the starString and boldFor..
        totalBreadWeightText.setTypeface(totalBreadWeightText.getTypeface(), boldForTOTAL);
        doughWeightText.setTypeface(doughWeightText.getTypeface(),boldForDOUGH);
        flourWeightText.setTypeface(flourWeightText.getTypeface(),boldForFLOUR);

        //Updating Titles settings
        breadWeightTitleText.setTypeface(breadWeightTitleText.getTypeface(),boldForTOTALTITLE);
        doughWeightTitleText.setTypeface(doughWeightTitleText.getTypeface(),boldForDOUGHTITLE);
        flourWeightTitleText.setTypeface(flourWeightTitleText.getTypeface(), boldForFLOURTITLE);

        String titleFlourWeight = context.getResources().getString(R.string.title_flour_weight);
        String titleWateWeight = context.getResources().getString(R.string.title_water_weight);

        // Ferment type 2 switches the flour title to the total flour title.
        if (fermentType==2) {
            titleFlourWeight = context.getResources().getString(R.string.title_total_flour_weight);
            titleWateWeight = context.getResources().getString(R.string.title_ingredient_total_water);
        }
		// The titles are rebuilt from the resource text on each call, so a bullet appears only on
		// the current driver and never piles up.
		starStringTOTAL=starStringTOTAL+context.getResources().getString(R.string.title_bread_weight);
		starStringDOUGH=starStringDOUGH+context.getResources().getString(R.string.title_dough_weight);
		starStringFLOUR=starStringFLOUR+titleFlourWeight;
        breadWeightTitleText.setText(starStringTOTAL);
        doughWeightTitleText.setText(starStringDOUGH);
        flourWeightTitleText.setText(starStringFLOUR);

        //Timings processing
        BreadCalculator.computeTimings(context);
        // Read after computeTimings has run; the formulas below treat it as hours.
        double bakingTimeTemp= UserConfig.getInstance().getDouble("D_TIMING_TOTAL_RECIPE");//Variable used to update the seekbar
        // With a baseHours of 2 and a step of 0.5, a total of 3.27 h gives (3.27 - 2) / 0.5 =
        // 2.54, truncated to progress 2.
        int bakingProgress = (int)((bakingTimeTemp-UserConfig.baseHours)/ UserConfig.bakingTimeStep);
        bakingTimeSeekBar.setProgress(bakingProgress);
        // Rounds down to whole 10 minutes: 3.27 h is 196.2 minutes, floor(19.62) * 10 = 190, and
        // 190 / 60 ≈ 3.167 h is what gets formatted.
        bakingTimeText.setText(UnitsHelper.formatDurationLocalized(Math.floor((bakingTimeTemp * 60) / 10) * 10 / 60));
        //Setting of bread image shown on the top
        if (HomeFragment.selectedBread >= 0){
            TypedArray typedArray = context.getResources().obtainTypedArray(R.array.list_of_bread_images);
            int indexImage = HomeFragment.selectedBread;
            breadImage.setImageDrawable(typedArray.getDrawable(indexImage));
            // A TypedArray must be recycled once read, so it goes back to the pool right after the
            // drawable is taken.
            typedArray.recycle();
        }

        String fermentTypeText = "";
        Boolean prefermentDisplayFlour = UserConfig.getInstance().getBoolean("B_OPTION_PREFERMENT_PERCENT_FLOUR");

        // Type 2 has its own subtitle; for other types the two complementary checks pick the flour
        // or the standard wording from B_OPTION_PREFERMENT_PERCENT_FLOUR.
        if (fermentType==2) fermentTypeText = context.getResources().getString(R.string.title_preferment_percentage_poolish);
        else {
            if (!prefermentDisplayFlour)
                fermentTypeText =   context.getResources().getString(R.string.title_preferment_percentage_standard);
            if (prefermentDisplayFlour)
                fermentTypeText =   context.getResources().getString(R.string.title_preferment_percentage_standard_flour);
        }

        // The stored hydration is multiplied by 100 and truncated, so a stored 1.0 shows as 100 %.
        int convertedHydrationProgress = (int)(prefermentHydrationPercent*100);
        String displayPrefermentPercent = getResources().getString(R.string.title_ferment_percent_label)+" " +convertedHydrationProgress+" %";
        prefermentHydrationText.setText(displayPrefermentPercent);
        prefermentSubtitleText.setText(fermentTypeText);
        // setExternalParameters clears the flag at its own end, so this method sets it again
        // before its widget updates and clears it only here.
        updatingWidgets = false;
    }

    /**
     * The context is kept from attach onward; onCreateView and the handlers read resources through
     * this field, not through getContext.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    /**
     * Runs the first full refresh once onCreateView has filled the fields, so the widgets show
     * stored values even when initWidgetParameters was skipped.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        computeWeight(computeMode,"OnViewCreated");
    }


    /**
     * Loads the default bread if one is pending, computes in mode 100, then sets the bars and
     * labels directly from stored values. It does not touch updatingWidgets, which onCreateView
     * already holds true while calling it.
     */
    public void initWidgetParameters(){
        DebugLog.log("Bread fragment - initWidgetParameters",200);
        initialisationDefaultBread();
        int argumentMode = 100;
        computeMode = 100;
        BreadCalculator.computeRecipe(argumentMode, context, rootView);
        BreadCalculator.computeTimings(context);
        int totalBreadWeight = UserConfig.getInstance().getInt("INT_BREAD_WEIGHT");
        int fermentPercent = UserConfig.getInstance().getInt("INT_FERMENT_PERCENT");
        int hydrationPercent = UserConfig.getInstance().getInt("INT_HYDRATION_PERCENT");
        double yeastPercent = UserConfig.getInstance().getDouble("D_YEAST_PERCENT");
        double bakingTime = UserConfig.getInstance().getDouble("D_TIMING_TOTAL_RECIPE");
        // Same snapped mapping as in computeWeight: weight minus offset, divided by the step with
        // integer division.
        int breadWeightWidget = (totalBreadWeight - UserConfig.breadWeightOffset)/UserConfig.weightStep;
        totalWeightSeekBar.setProgress(breadWeightWidget);
        DebugLog.log("Bread fragment - 4 seekbars init - TotalWeight progress " +Integer.toString(breadWeightWidget),100 );
        fermentPercentSeekBar.setProgress((fermentPercent - UserConfig.fermentOffset) / UserConfig.fermentStep);
        hydrationSeekBar.setProgress((hydrationPercent - UserConfig.hydrationOffset) / UserConfig.hydrationStep);
        // The yeast progress divides by the step with no offset, for example 1.0 / 0.25 = progress
        // 4 with a step of 0.25.
        yeastSeekBar.setProgress((int)(yeastPercent / UserConfig.yeastPercentStep));
        hydrationPercentText.setText(hydrationPercent + " %");
        bakingTimeSeekBar.setProgress((int)((bakingTime-UserConfig.baseHours)/ UserConfig.bakingTimeStep));
        // Rounds down to whole 10 minutes and then adds 9 before formatting; 2.5 h is 150 minutes,
        // giving (150 + 9) / 60 = 2.65 h.
        bakingTimeText.setText(UnitsHelper.formatDurationLocalized((Math.floor((bakingTime * 60) / 10) * 10 + 9) / 60));
        this.ambientTemperature = UserConfig.getInstance().getInt("INT_AMBIENT_TEMPERATURE");
    }


    // Recomputes and redraws the values once the view exists
    @Override
    public void refreshContent() {
        DebugLog.log("Bread fragment - Compute_Weight on updateDataView",200);
        DebugLog.log("Bread fragment - ShowCase View ="+BreadActivity.breadHelpPending,200);

        // This view is assigned in onCreateView, so null means no view exists yet and nothing is
        // recomputed.
        if (totalBreadWeightText!=null) {
            // The pending flag is cleared before posting, so each request starts the showcase only
            // once.
            if (UserConfig.getInstance().getBoolean("B_OPTION_SHOWCASE_ACTIVE") && BreadActivity.breadHelpPending){
                BreadActivity.breadHelpPending =false;
                showCaseDelayed(0, BreadActivity.showcaseDelaySmallMs);
            }
            computeWeight(computeMode,"updateDataView");
        } else {
            DebugLog.log("Bread fragment - View not available = "+totalBreadWeightText,200);
        }
    }
    /* Updates the widgets from the stored parameters */
    public void setExternalParameters(){
        // Every stored setting is read first, then written into the widgets while updatingWidgets
        // is true, so the spinner selections below don't re-enter their handlers.
        int totalBreadWeight = UserConfig.getInstance().getInt("INT_BREAD_WEIGHT");
        int flourWeight = UserConfig.getInstance().getInt("INT_FLOUR_ROUNDED_WEIGHT_TO_ADD");
        int doughWeight = UserConfig.getInstance().getInt("INT_DOUGH_WEIGHT");
        double yeastPercent = UserConfig.getInstance().getDouble("D_YEAST_PERCENT");
        int yeastType = UserConfig.getInstance().getInt("INT_YEAST_TYPE");
        int hydrationPercent = UserConfig.getInstance().getInt("INT_HYDRATION_PERCENT");
        int fermentPercent = UserConfig.getInstance().getInt("INT_FERMENT_PERCENT");
        int fermentType = UserConfig.getInstance().getInt("INT_FERMENT_TYPE");
        int fermentationTemp = UserConfig.getInstance().getInt("INT_FERMENTATION_TEMPERATURE");
        int doughTemp = UserConfig.getInstance().getInt("INT_DOUGH_TEMPERATURE");
        double bakingTime = UserConfig.getInstance().getDouble("D_TIMING_TOTAL_RECIPE");
        int batchCount = UserConfig.getInstance().getInt("INT_BREAD_BATCH_NUMBER");

        /* UI Update of all the widget through id */
        updatingWidgets = true;
        totalBreadWeightText.setText(UnitsHelper.formatWeightFromSI(totalBreadWeight, 8, 0));
        totalBreadWeightBatchText.setText(UnitsHelper.formatWeightFromSI(totalBreadWeight, 8, 2));
        batchNumberText.setText(Integer.toString(batchCount));
        batchNumberText.setText(Integer.toString(batchCount));

        //We want the users to see that he is working on a non default number of bread.
        int newPickedColor = context.getResources().getColor(R.color.app_black);

        // Any count above 1 colors the batch label and number with the primary color, so a
        // non-default batch stands out; 1 or less keeps black.
        if (batchCount>1) {
            newPickedColor = context.getResources().getColor(R.color.app_color_BASIC_Primary);
        }
        batchTextLabel.setTextColor(newPickedColor);
        batchNumberText.setTextColor(newPickedColor);

        int breadWeightWidget = (totalBreadWeight - UserConfig.breadWeightOffset)/UserConfig.weightStep;
        totalWeightSeekBar.setProgress(breadWeightWidget);
        DebugLog.log("Bread fragment - SetExternalParameters - TotalWeight progress " +Integer.toString(breadWeightWidget),100 );

        fermentPercentText.setText(Integer.toString(fermentPercent)+" %");
        fermentPercentSeekBar.setProgress(( fermentPercent - UserConfig.fermentOffset)/ UserConfig.fermentStep);
        fermentSpinner.setSelection(fermentType);
        hydrationSeekBar.setProgress((int)((hydrationPercent - UserConfig.hydrationOffset)/ UserConfig.hydrationStep));
        hydrationPercentText.setText(hydrationPercent + " %");
        yeastSpinner.setSelection(yeastType);
        yeastSeekBar.setProgress((int) ((yeastPercent - UserConfig.yeastOffset)/ UserConfig.yeastPercentStep));
        yeastPercentText.setText(Double.toString(yeastPercent)+" %");

        String[] fermentationTemperatureDisplay =  context.getResources().getStringArray(R.array.list_of_fermentation_temperature_number);
        // The stored temperature is found by its string form in the numeric array, and that index
        // is the spinner position because the two arrays are matched by index.
        int valueFTemp = Arrays.asList(fermentationTemperatureDisplay).indexOf(Integer.toString(fermentationTemp));
        if (valueFTemp==-1) valueFTemp =  fermentationTemperatureDisplay.length;
        fermentationTemperatureSpinner.setSelection(valueFTemp);
        // This text is unrounded; computeWeight replaces it with the 10-minute rounded value after
        // the recompute.
        bakingTimeText.setText(UnitsHelper.formatDurationLocalized(bakingTime));
        flourWeightText.setText(UnitsHelper.formatWeightFromSI(flourWeight, 0,0));
        flourWeightBatchText.setText(UnitsHelper.formatWeightFromSI(flourWeight, 0,2));
        doughWeightText.setText(UnitsHelper.formatWeightFromSI(doughWeight, 7,0));
        doughWeightBatchText.setText(UnitsHelper.formatWeightFromSI(doughWeight, 7,2));
        updatingWidgets = false;
    }

    /* Method to display Delayed Showcase, delay in ms  */

    public void showCaseDelayed(final int step, final int delay){
        System.out.println("ALEX MethodFragment OnCreateView launch timed, target = "+step);
        // new Handler() binds to the looper of the calling thread, so the runnable runs on that
        // thread after the delay in milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run(){
                // getActivity is read when the runnable fires, not when it is posted, and must be
                // a BreadActivity for the cast.
                BreadActivity breadActivity = (BreadActivity) getActivity();
                breadActivity.showBreadShowcase(step);
            }
        }, delay);

    }

    /**
     * Sets alpha and text color for the yeast and ferment widgets from the stored percents. When
     * both are 0, the maroon warning color and snackbar take precedence and the normal colors and
     * ingredient style are skipped, while the alpha is still updated.
     */
    public void updateWidgetColor(){

		/* Sets the colors of the yeast and ferment widgets depending on their values,
		the warning for no yeast and no ferment taking precedence */
        double yeastPercent = UserConfig.getInstance().getDouble("D_YEAST_PERCENT");
        // The ferment percent is stored as an int and widened to double, so the zero checks below
        // compare it exactly.
        double fermentPercent = UserConfig.getInstance().getInt("INT_FERMENT_PERCENT");
        double yeastWeight = UserConfig.getInstance().getDouble("D_YEAST_WEIGHT");
        DebugLog.log("Bread fragment - Update_Widget_Color",200);
        int stopAllProcessing=0;

        // Only the case where both are 0 triggers the warning; 0 yeast with some ferment just
        // greys the yeast text.
        if (fermentPercent==0 && yeastPercent ==0){
            int newPickedColor = context.getResources().getColor(R.color.app_color_maroon_1);
            fermentPercentText.setTextColor(newPickedColor);
            yeastPercentText.setTextColor(newPickedColor);
            stopAllProcessing=1;
            SnackbarHelper.showWarning(rootView, context,context.getResources().getString(R.string.warning_no_yeast));
        }

        //Alpha transparency set to 0.30 = transparent
        if (yeastPercent==0)yeastImage.setAlpha(0.3f);
        //Alpha transparency set to 1 = opaque
        if (yeastPercent>0)yeastImage.setAlpha(1f);
        //If the warning was not shown, we put the right color
        if (yeastPercent>0&&stopAllProcessing==0) {
            int newPickedColor = context.getResources().getColor(R.color.app_black );
            yeastPercentText.setTextColor(newPickedColor);
        }

        // A zero percent without the warning gets grey text, and together with the 0.3 alpha this
        // marks the ingredient as unused.
        if (yeastPercent==0&&stopAllProcessing==0) {
            int newPickedColor = context.getResources().getColor(R.color.app_grey );
            yeastPercentText.setTextColor(newPickedColor);
        }

        // The yeast percent text view is passed for both text arguments; the call is skipped while
        // the no-yeast warning is showing.
        if (stopAllProcessing==0)BreadIngredientsFragment.applyIngredientStyle(yeastWeight,yeastPercent,yeastImage,yeastPercentText,yeastPercentText,context);

        if (fermentPercent==0) fermentImage.setAlpha(0.3f);
        if (fermentPercent>0) fermentImage.setAlpha(1f);

        if (fermentPercent>0&&stopAllProcessing==0) {
            int newPickedColor = context.getResources().getColor(R.color.app_black );
            fermentPercentText.setTextColor(newPickedColor);
        }

        if (fermentPercent==0&&stopAllProcessing==0) {
            int newPickedColor = context.getResources().getColor(R.color.app_grey );
            fermentPercentText.setTextColor(newPickedColor);
        }
    }
    /* Initialisation of Default page */
    public void initialisationDefaultBread(){
        // Loads the first entry of the init array only when HomeFragment marks the default bread
        // as pending, and clears that mark so it loads once. The recipe is recomputed in mode 100
        // whether or not anything was loaded.
        String[] ingredientDetail=context.getResources().getStringArray(R.array.list_of_bread_ingredients_init);
        DebugLog.log("Bread Fragment - initialisationDefaultBread " + HomeFragment.defaultBreadInitialised, 100);
        UserConfig.getInstance().getBoolean("B_CUSTO_PARAMETER_SAVED");

        if (HomeFragment.defaultBreadInitialised) {
            DebugLog.log("Bread fragment - initWidgetParameters - Saved advanced custo values",200);
            // Index 0 serves as bread type, category and yeast position alike.
            int breadTypePosition = 0;
            int categoryPosition  = breadTypePosition;
            int yeastPosition = breadTypePosition;
            BreadCalculator.loadBreadParameters(ingredientDetail,breadTypePosition,categoryPosition,yeastPosition,context, rootView);
            HomeFragment.defaultBreadInitialised = false;
        }

        int argMode = 100;
        computeMode = argMode;
        BreadCalculator.computeRecipe(argMode, context, rootView);
    }

    @Override
    public void onStart() {
        super.onStart();
        System.out.println("onStart");
        DebugLog.log("Bread fragment - OnStart",200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("Bread fragment - On Destroy", 200);
    }


    /**
     * Opens the picker for the tapped value. Most cases set requestCode and break to the shared
     * target-and-show code at the end. The bread image and dough weight cases show their own
     * dialog and return, and an unknown id returns without a dialog.
     */
    @Override
    public void onClick(View view) {
        NumberPickerDialogFragment dialog;
        int requestCode ;
        switch (view.getId()) {
            case R.id.imageView_Bread:
            {
                // Its result comes back with request code 800, which loads the picked bread in
                // onActivityResult.
                BasicBreadPickerDialogFragment basicBreadPickerDialogFragment = BasicBreadPickerDialogFragment.newInstance(0, context);
                basicBreadPickerDialogFragment.setListOfValues(R.array.list_of_bread_names, R.array.list_of_bread_descriptions, R.array.list_of_bread_images);
                basicBreadPickerDialogFragment.setTargetFragment(this, 800);
                basicBreadPickerDialogFragment.show(getActivity().getSupportFragmentManager(), "pick_bread_type");
                return;
            }

            case R.id.imageView_help:
            {
                showCaseDelayed(0,BreadActivity.showcaseDelaySmallMs);
                return;
            }

            case R.id.textView_Ingredient_dough_temperature:
            case R.id.textView_title_dough_temperature:
            {
                String doughTemperatureTitle = context.getResources().getString(R.string.custo_picker_temperature_dough_text);
                // The picker is seeded in the display unit, and onActivityResult converts the
                // result back to Celsius.
                dialog = NumberPickerDialogFragment.newInstance(UnitsHelper.toDisplayTemperature(doughTemperature).amount, doughTemperatureTitle,"temperature", 0);
                ArrayList<Double> majorValueStrings = new ArrayList<>(Arrays.asList(UnitsHelper.getTemperatureSteps(true)));
                ArrayList<Double> minorValueStrings = new ArrayList<>(Arrays.asList(UnitsHelper.getTemperatureSteps(false)));
                dialog.setMajorValues(majorValueStrings);
                dialog.setMinorValues(minorValueStrings);
                requestCode = 900;
                break;
            }
			case R.id.textView_bread_batch_number:
            case R.id.textView_bread_batch_text:
            {
                String batchTitle = context.getResources().getString(R.string.custo_picker_batch_text) + " "+context.getResources().getString(R.string.title_ingredient_bread)+"s";
                // Seeded from the batchNumber field, not from INT_BREAD_BATCH_NUMBER, so the first
                // open after a restart shows 1.
                dialog = NumberPickerDialogFragment.newInstance(batchNumber, batchTitle,"batch", 8);
                ArrayList<Double> majorValueStrings = new ArrayList<>(Arrays.asList(UnitsHelper.getIngredientSteps(true)));
                ArrayList<Double> minorValueStrings = new ArrayList<>(Arrays.asList(UnitsHelper.getIngredientSteps(false)));
                dialog.setMajorValues(majorValueStrings);
                dialog.setMinorValues(minorValueStrings);
                requestCode = 1500;
                break;
            }

            case R.id.textView_estimated_dough_weight:
            case R.id.textView_title_dough_weight: {
                int ingredientType = 7;
                String doughTitle = context.getResources().getString(R.string.custo_picker_poids_text) + " "+context.getResources().getString(R.string.title_dough_weight);
                // The cached dough weight is converted to the display unit and passed through
                // toMixedFraction before seeding; the result returns as code 700 and becomes the
                // driver.
                dialog = NumberPickerDialogFragment.newInstance(UnitsHelper.toMixedFraction(UnitsHelper.toWeightUnitValue(doughWeight,ingredientType).amount ).amount, doughTitle,"weight", ingredientType);
                ArrayList<Double> majorValueStrings = new ArrayList<>(Arrays.asList(UnitsHelper.getWeightSteps(true, false, ingredientType)));
                ArrayList<Double> minorValueStrings = new ArrayList<>(Arrays.asList(UnitsHelper.getWeightSteps(false, false, ingredientType)));
                dialog.setMajorValues(majorValueStrings);
                dialog.setMinorValues(minorValueStrings);
                dialog.setTargetFragment(this, 700);
                dialog.show(getActivity().getSupportFragmentManager(), "pick_number");
                return;
            }

            case R.id.textView_flour_weight:
            case R.id.textView_title_flour_weight: {
                int ingredientType = 0;
                // Seeded from the cached flour to add, with type code 0 as in the flour views; the
                // result returns as code 600.
                dialog = NumberPickerDialogFragment.newInstance(UnitsHelper.toMixedFraction(UnitsHelper.toWeightUnitValue(flourWeight,ingredientType).amount ).amount, context.getResources().getString(R.string.custo_picker_poids_text) +" " + context.getResources().getString(R.string.title_flour_weight),"weight", ingredientType);
                ArrayList<Double> majorValueStrings = new ArrayList<>(Arrays.asList(UnitsHelper.getWeightSteps(true, false, ingredientType)));
                ArrayList<Double> minorValueStrings = new ArrayList<>(Arrays.asList(UnitsHelper.getWeightSteps(false, false, ingredientType)));
                dialog.setMajorValues(majorValueStrings);
                dialog.setMinorValues(minorValueStrings);
                requestCode = 600;
                break;
            }

            case R.id.textView_title_bread_weight:
            case R.id.textView_total_bread_weight: {
                int ingredientType = 8;
                // Read back from the seekbar, so the picker starts at the snapped weight; progress
                // 22 with a step of 50 and an offset of 100 gives 1200.
                totalBreadWeight = totalWeightSeekBar.getProgress()*(UserConfig.weightStep) + UserConfig.breadWeightOffset;
                String breadTitle = context.getResources().getString(R.string.custo_picker_poids_text) + " " + context.getResources().getString(R.string.title_ingredient_bread);
                dialog = NumberPickerDialogFragment.newInstance(UnitsHelper.toMixedFraction(UnitsHelper.toWeightUnitValue(totalBreadWeight,ingredientType).amount ).amount, breadTitle,"weight", ingredientType);
                ArrayList<Double> majorValueStrings = new ArrayList<>(Arrays.asList(UnitsHelper.getWeightSteps(true, false, ingredientType)));
                ArrayList<Double> minorValueStrings = new ArrayList<>(Arrays.asList(UnitsHelper.getWeightSteps(false, false, ingredientType)));
                dialog.setMajorValues(majorValueStrings);
                dialog.setMinorValues(minorValueStrings);
                requestCode = 100;
                break;
            }

            default:{
                return;
            }
        }
        // Shared tail for the temperature, batch, flour and bread weight cases, using the request
        // code that the chosen case set.
        dialog.setTargetFragment(this, requestCode);
        dialog.show(getActivity().getSupportFragmentManager(), "pick_number");
    }


    /**
     * Left empty because each spinner has its own anonymous listener set in onCreateView.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    @Override
    public void onResume() {
        super.onResume();
        System.out.println("onResume");
        DebugLog.log("Bread fragment - OnResume",200);
    }

}
