/*
 * Shows and edits the ingredient breakdown of a bread recipe: two flours, water, preferment, yeast
 * and salt, with weights, percentages, temperatures and an estimated finish time. Every value
 * lives in the UserConfig singleton. Seekbars, spinners and number-picker dialogs write to it, and
 * each change then goes through computeWeight, which runs BreadCalculator and repaints every
 * widget from the stored results. Picker dialogs answer through onActivityResult, keyed by request
 * code. The static updatingViews flag marks widget updates made by code, and seekBarsNeedInit asks
 * the next recompute to rebuild the flour seekbar ranges.
 */
package com.support.android.designlibdemo;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.support.android.designlibdemo.core.BaseFragment;
import com.support.android.designlibdemo.core.fermentation.BreadCalculator;
import com.support.android.designlibdemo.core.fermentation.TemperatureSensor;
import com.support.android.designlibdemo.settings.UserConfig;
import com.support.android.designlibdemo.core.units.UnitsHelper;
import com.support.android.designlibdemo.utils.DebugLog;
import com.support.android.designlibdemo.widgets.DebugDialogFragment;
import com.support.android.designlibdemo.widgets.NumberPickerDialogFragment;
import com.support.android.designlibdemo.widgets.SnackbarHelper;
import com.tost.gilles.frenchbreadrecipemaker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment must be attached before onCreateView runs, because onCreateView and every later
 * method read the context field set in onAttach. Seekbar and spinner listeners, picker results,
 * onViewCreated and refreshContent all end in computeWeight, so the view fields must already be
 * bound whenever any of them fires.
 */
public class BreadIngredientsFragment extends BaseFragment implements
		OnClickListener, OnItemSelectedListener {

	/**
	 * Inflated layout, kept so that computeWeight can anchor snackbars to it. It stays null until
	 * onCreateView returns, and the water warning block checks for that.
	 */
	protected View rootView;

	/**
	 * Set in onAttach and used for every resource lookup in this class;
	 * IngredientsShowcaseRunnable also reads it for colours, sizes and help texts.
	 */
	public Context context;

	SeekBar flourSeekBar1 = null;
	SeekBar flourSeekBar2 = null;
	SeekBar spareSeekBar1 = null;
	SeekBar spareSeekBar2 = null;
	SeekBar spareSeekBar3 = null;
	SeekBar spareSeekBar4 = null;
	SeekBar saltSeekBar = null;
	TextView flour1WeightText = null;
	TextView flour2WeightText = null;
	TextView flour1PercentText = null;
	TextView flour2PercentText = null;
	TextView waterTemperatureText = null;
	TextView waterWeightText = null;
	TextView waterPercentText = null;
	TextView fermentWeightText = null;
	TextView fermentPercentText = null;

	TextView yeastWeightText = null;
	TextView yeastPercentText = null;
	TextView fermentTimeText = null;
	TextView saltWeightText = null;
	TextView saltPercentText = null;

	TextView flourFermentText = null;
	TextView waterFermentText = null;
	TextView yeastFermentText = null;
	TextView prefermentSubtitleText = null;
	TextView fermentTemperatureText = null;

	TextView flour1TitleText = null;
	TextView flour2TitleText = null;
	TextView waterTemperatureTitleText = null;
	TextView waterWeightTitleText = null;
	TextView fermentWeightTitleText = null;
	TextView yeastWeightTitleText = null;
	TextView saltWeightTitleText = null;
	TextView spareText = null;
	TextView fermentTemperatureTitleText = null;
	TextView estimatedFinishTimeText = null;
	TextView roomTemperatureText = null;
	TextView roomTemperatureTitleText = null;
	TextView roomTemperatureModeText = null;

	TextView breadWeightTitleText = null;
	TextView totalBreadWeightText = null;

	ImageView helpImage = null;

	/**
	 * Boxed flour amounts in grams for the picker round trip: onClick seeds them from the seekbar
	 * positions, and onActivityResult replaces them with the picked value and its complement up to
	 * the rounded flour weight.
	 */
	Double flour1Grams = 0.0d;
	Double flour2Grams = 0.0d;

	/**
	 * Cached copies of stored recipe values, refreshed by each computeWeight call from UserConfig.
	 */
	int flourWeight = 0;
	int roundedFlourWeight = 0;
	int spareCounter = 0;
	double spareValue1 = 0;
	double spareValue2 = 0;
	int hydrationPercent = 0;
	int fermentWeight = 0;
	int fermentPercent = 0;

	/**
	 * When true, the next computeWeight resets both flour seekbar maxima and positions from the
	 * stored percentages and then clears the flag. Picker results set it because they can change
	 * the rounded flour weight or the bread weight. It is static, so the flag is shared by every
	 * instance.
	 */
	public static boolean seekBarsNeedInit = true;

	// Set by BreadActivity and BreadFragment
	public static boolean ingredientsReady = false;
	public static int ingredientsIndex = 0;
	public static boolean ingredientsChanged = false;

	final int defaultLimit = 10;

	/**
	 * Static so other classes can reach them without an instance; each onCreateView overwrites
	 * them with the views of the newly inflated layout.
	 */
	public static Spinner flourSpinner1;
	public static Spinner flourSpinner2;
	public static ImageView flour1Image;
	public static ImageView flour2Image;
	public static ImageView breadImage;

	ImageButton spareButton1 = null;
	ImageButton spareButton2 = null;
	public static ImageView yeastImage;
	public static ImageView fermentImage;
	public static ImageView waterImage;
	public static ImageView saltImage;
	/**
	 * True while code, not the user, is setting widgets. The flour spinner listeners installed in
	 * onCreateView ignore selection events while it is set, so a selection restored from stored
	 * values is not saved again and does not start a recompute.
	 */
	static boolean updatingViews = false;

	/**
	 * Stored water temperatures in degrees Celsius outside 5 to 45 inclusive raise the warning
	 * snackbar at the end of computeWeight.
	 */
	static int maxWaterTemp = 45;
	static int minWaterTemp = 5;

	/**
	 * Ambient temperature in degrees Celsius. computeWeight reloads it from UserConfig or the
	 * sensor. When onCreateView calls restoreDefaultTemperatures it still holds the initial 25,
	 * because the first computeWeight runs later, in onViewCreated.
	 */
	int ambientTemperature = 25;
	int fermentTemperature = 25;

	/**
	 * Counts computeWeight calls for the debug snackbar and the log lines.
	 */
	int computeCount = 0;
	// Set once a water temperature warning has been shown
	public static int warningCooldown;
	/**
	 * Cleared when a water temperature warning is shown, and set again by a Timer thread 15
	 * seconds later. It is volatile so that the main thread sees the write from the timer thread.
	 */
	volatile boolean warningAllowed = true;

	/**
	 * Greys out an ingredient whose percent is zero: the image goes to 30 % alpha and both texts
	 * turn grey. A positive percent makes the row opaque and black. A negative weight then
	 * overrides both text colours with maroon. A negative percent changes neither alpha nor colour
	 * unless the weight is also negative. For example, weight 0 with percent 0 gives a dim grey
	 * row, and weight -5 with percent 2 gives an opaque maroon row.
	 */
	public static void applyIngredientStyle(double weight, double percent,
			ImageView image, TextView title, TextView value, Context c) {
		// Apply opacity on image and colors on title & value
		if (percent == 0) {
			image.setAlpha(0.3f);
		}
		if (percent > 0) {
			image.setAlpha(1f);
		}

		// Apply styles
		if (percent > 0) {

			title.setTextColor(c.getResources().getColor(
					R.color.app_black));
			value.setTextColor(c.getResources().getColor(
					R.color.app_black));
		}
		if (percent == 0) {

			title.setTextColor(c.getResources().getColor(R.color.app_grey));
			value.setTextColor(c.getResources().getColor(R.color.app_grey));
		}

		// Checked last so that maroon wins over the black or grey set just above.
		if (weight < 0) {
			title.setTextColor(c.getResources().getColor(
					R.color.app_color_maroon_1));
			value.setTextColor(c.getResources().getColor(
					R.color.app_color_maroon_1));
		}

	}

	public BreadIngredientsFragment() {
	}

	/**
	 * Finds every widget, fills both flour spinners from one shared adapter, underlines the
	 * editable values, and wires the click, selection and seekbar listeners before keeping the
	 * view in rootView. No recompute happens here; the first one runs in onViewCreated, once the
	 * returned view exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		DebugLog.log("Ingredient fragment - OnCreateView: ", 200);
		View rootView = inflater.inflate(R.layout.ingredients_fragment,
				container, false);

		// Loaded now so that roundedFlourWeight holds the stored value before any listener or
		// recompute has run.
		roundedFlourWeight = UserConfig.getInstance().getInt(
				"INT_FLOUR_ROUNDED_WEIGHT_TO_ADD");

		flour1Image = (ImageView) rootView.findViewById(R.id.imageView_Flour1);
		flour2Image = (ImageView) rootView.findViewById(R.id.imageView_Flour2);
		yeastImage = (ImageView) rootView
				.findViewById(R.id.imageView_yeast_weight);
		fermentImage = (ImageView) rootView
				.findViewById(R.id.imageView_ferment_weight);
		waterImage = (ImageView) rootView
				.findViewById(R.id.imageView_water_weight);
		saltImage = (ImageView) rootView.findViewById(R.id.imageView_salt_weight);
		breadImage = (ImageView) rootView.findViewById(R.id.imageView_ingredient_Bread);

		flour1WeightText = (TextView) rootView
				.findViewById(R.id.textView_flour_weight_1);
		flour2WeightText = (TextView) rootView
				.findViewById(R.id.textView_flour_weight_2);
		flour1PercentText = (TextView) rootView
				.findViewById(R.id.textView_flour_percent_1);
		flour2PercentText = (TextView) rootView
				.findViewById(R.id.textView_flour_percent_2);

		waterTemperatureText = (TextView) rootView
				.findViewById(R.id.textView_water_temperature);
		waterWeightText = (TextView) rootView
				.findViewById(R.id.textView_water_weight);
		waterPercentText = (TextView) rootView
				.findViewById(R.id.textView_water_percent);

		fermentWeightText = (TextView) rootView
				.findViewById(R.id.textView_ingredient_fragment_ferment_weight);
		fermentPercentText = (TextView) rootView
				.findViewById(R.id.textView_ingredient_fragment_ferment_percent);
		
		fermentTemperatureText = (TextView) rootView
				.findViewById(R.id.textView_ferment_temperature);

		fermentTimeText = (TextView) rootView
				.findViewById(R.id.textView_ferment_fermentation_time);
		prefermentSubtitleText = (TextView) rootView
				.findViewById(R.id.textView_subtitle_preferment);

		yeastWeightText = (TextView) rootView
				.findViewById(R.id.textView_yeast_weight);
		yeastPercentText = (TextView) rootView
				.findViewById(R.id.textView_ingredient_fragment_yeast_percent);

		saltWeightText = (TextView) rootView
				.findViewById(R.id.textView_salt_weight);
		saltPercentText = (TextView) rootView
				.findViewById(R.id.textView_salt_percent);

		flourFermentText = (TextView) rootView
				.findViewById(R.id.textView_flourFerment);
		waterFermentText = (TextView) rootView
				.findViewById(R.id.textView_waterFerment);
		yeastFermentText = (TextView) rootView
				.findViewById(R.id.textView_yeastFerment);

		flour1TitleText = (TextView) rootView
				.findViewById(R.id.textView_title_flour_weight_1);
		flour2TitleText = (TextView) rootView
				.findViewById(R.id.textView_title_flour_weight_2);
		waterTemperatureTitleText = (TextView) rootView
				.findViewById(R.id.textView_title_water_temperature);
		waterWeightTitleText = (TextView) rootView
				.findViewById(R.id.textView_title_water_weight);
		fermentWeightTitleText = (TextView) rootView
				.findViewById(R.id.textView_title_ferment_weight);
		yeastWeightTitleText = (TextView) rootView
				.findViewById(R.id.textView_title_yeast_weight);
		saltWeightTitleText = (TextView) rootView
				.findViewById(R.id.textView_title_salt_weight);

		fermentTemperatureTitleText = (TextView) rootView
				.findViewById(R.id.textView_title_ferment_temperature);

		roomTemperatureText = (TextView) rootView
				.findViewById(R.id.textView_room_temperature);
		roomTemperatureTitleText = (TextView) rootView
				.findViewById(R.id.textView_title_room_temperature);
		roomTemperatureModeText = (TextView) rootView
				.findViewById(R.id.textView_room_temperature_auto_manual);
		estimatedFinishTimeText = (TextView) rootView
				.findViewById(R.id.textView_Ingredient_estimated_finish_time);

		breadWeightTitleText = (TextView) rootView
				.findViewById(R.id.textView_title_bread_weight);

		totalBreadWeightText = (TextView) rootView
				.findViewById(R.id.textView_total_bread_weight);

		// Kept set while the seekbars, spinners and default temperatures are set up below, and
		// cleared once that setup is finished.
		updatingViews = true;

		flourSeekBar1 = (SeekBar) rootView.findViewById(R.id.seekBar_flour_weight_1);
		flourSeekBar2 = (SeekBar) rootView.findViewById(R.id.seekBar_flour_weight_2);

		saltSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar_salt_percent);

		// Salt progress maps to a percentage through saltStep and saltOffset in the salt
		// listener.
		saltSeekBar.setMax(UserConfig.saltSeekBarMax);

		flourSpinner1 = (Spinner) rootView.findViewById(R.id.spinner_flour_weight_1);
		flourSpinner2 = (Spinner) rootView.findViewById(R.id.spinner_flour_weight_2);

		// The spinner position indexes both list_of_flours and list_of_flour_images, so the two
		// arrays must keep the same order and length.
		String[] flourItems = context.getResources().getStringArray(
				R.array.list_of_flours);

		// Create an ArrayAdapter using the string array
		ArrayAdapter<String> flourAdapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, flourItems);
		// Specify the layout to use when the list of choices appears
		flourAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		flourSpinner1.setAdapter(flourAdapter);
		// The initial selections 0 and 2 only last until computeWeight's refreshFlourWidgets
		// selects the stored flour types. This listener is replaced further down by listeners that
		// also save the type.
		flourSpinner1.setOnItemSelectedListener(this);
		flourSpinner1.setSelection(0);
		flourSpinner2.setAdapter(flourAdapter);
		flourSpinner2.setOnItemSelectedListener(this);
		flourSpinner2.setSelection(2);

		helpImage = (ImageView) rootView.findViewById(R.id.imageView_help);

		UserConfig.getInstance().getBoolean("B_CUSTO_PARAMETER_SAVED");

		// Runs once per app start: BreadActivity raises the flag and it is cleared here, so
		// recreating the fragment does not reset the ferment temperature again.
		if (BreadActivity.initIngredientTemperatures == true) {
			// -- Only at initialisation of the App
			// -------------------------------------------------------
			restoreDefaultTemperatures();

			BreadActivity.initIngredientTemperatures = false;
			DebugLog.log("Ingredient fragment - initWidgetParameters ", 200);
			// ---------------------------------------------------------------------------------------
		}

		updatingViews = false;

		// -- Make the text items underlined (and clickable)
		totalBreadWeightText.getPaint().setUnderlineText(true);
		// Underlined texts mark the values that open a number picker when tapped; computeWeight
		// toggles the room temperature underline separately, depending on sensor use.
		fermentTimeText.getPaint().setUnderlineText(true);
		fermentTemperatureText.getPaint().setUnderlineText(true);
		
		flour1WeightText.getPaint().setUnderlineText(true);
		flour2WeightText.getPaint().setUnderlineText(true);

		flour1WeightText.setOnClickListener(this);
		flour2WeightText.setOnClickListener(this);
		waterWeightText.setOnClickListener(this);
		fermentWeightText.setOnClickListener(this);
		yeastWeightText.setOnClickListener(this);
		saltWeightText.setOnClickListener(this);
		roomTemperatureTitleText.setOnClickListener(this);
		roomTemperatureText.setOnClickListener(this);
		totalBreadWeightText.setOnClickListener(this);
		breadWeightTitleText.setOnClickListener(this);
		fermentTemperatureTitleText.setOnClickListener(this);
		fermentTemperatureText.setOnClickListener(this);
		fermentTimeText.setOnClickListener(this);
		breadImage.setOnClickListener(this);
		helpImage.setOnClickListener(this);

		// Add a listener for picture change after spinner click
		flourSpinner1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long id) {
				// Only change picture if is is not in updating mode
				if (!updatingViews) {
					// Save the preferred flour
					UserConfig.getInstance().setInt("INT_FLOUR1_TYPE", position);

					// The image is looked up by name at runtime. A name in list_of_flour_images
					// with no matching drawable makes getIdentifier return 0.
					String flourImage = context.getResources().getStringArray(
							R.array.list_of_flour_images)[position];
					// Get ID of the related image
					int imageId = context.getResources().getIdentifier(
							"drawable/" + flourImage, null,
							getContext().getPackageName());
					flour1Image.setImageResource(imageId);
					computeWeight(BreadFragment.computeMode, "Spinner_flour_weight1_widget");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// Same behaviour as the flour 1 listener, applied to flour 2 and INT_FLOUR2_TYPE.
		flourSpinner2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long id) {
				// Only change picture if is is not in updating mode
				if (!updatingViews) {
					// Save the preferred flour
					UserConfig.getInstance().setInt("INT_FLOUR2_TYPE", position);

					String flourImage = context.getResources().getStringArray(
							R.array.list_of_flour_images)[position];
					// Get ID of the related image
					int imageId = context.getResources().getIdentifier(
							"drawable/" + flourImage, null,
							getContext().getPackageName());
					flour2Image.setImageResource(imageId);
					computeWeight(BreadFragment.computeMode, "Spinner_flour_weight2_widget");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// Moving the flour 1 bar splits the rounded flour weight between the two flours. Flour 1
		// gets progress times weightStep and flour 2 gets the remainder. The other bar, both
		// weight texts, and the stored weights and percentages all follow.
		flourSeekBar1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// fromUser excludes setProgress calls made by code, including the one this
				// listener makes on flourSeekBar2, so the two bars do not drive each other in a
				// loop.
				if ((seekBar.getParent() != null) && (fromUser)) {
					int a1, a2, maxValue;

					maxValue = UserConfig.getInstance().getInt(
							"INT_FLOUR_ROUNDED_WEIGHT_TO_ADD");
					// Progress counts steps of weightStep grams. For example, if
					// weightStep were 10 and the rounded flour weight 500, progress 30 gives
					// a1 = 300 and a2 = 200.
					a1 = Math.round(progress * UserConfig.weightStep);
					a2 = Math.round(maxValue - a1);

					// Eliminate negative numbers (if Seekbar value is higher
					// than 100%)
					if (a1 < 0) {
						a2 = UserConfig.maxDoughWeight;
						a1 = 0;
					} else if (a2 < 0) {
						a1 = UserConfig.maxDoughWeight;
						;
						a2 = 0;
					}
					;

					flour1WeightText.setText(UnitsHelper.formatWeightFromSI(a1, 0, 1));

					flour2WeightText.setText(UnitsHelper.formatWeightFromSI(a2, 0, 1));

					// Converts grams back into bar steps, for example 200 / 10 = 20. This call
					// comes from code, so flourSeekBar2's listener skips it.
					flourSeekBar2.setProgress(Math.round(a2
							/ UserConfig.weightStep));

					System.out.println("Flour Weight1: "
							+ Integer.toString(a1) + " / Flour weight2: "
							+ Integer.toString(a2));

					int r1, r2;
					// a1 * 100 / maxValue is integer division, truncated before Math.round sees
					// it. With a1 = 333 of 500, r1 is 66 and r2 is 34. maxValue must be non-zero
					// here, or the division throws ArithmeticException.
					r1 = Math.round(a1 * 100 / maxValue);

					r2 = 100 - r1;
					if (r1 < 0) {
						r1 = 0;
						r2 = 100;
					} else if (r2 < 0) {
						r1 = 100;
						r2 = 0;
					}
					;

					UserConfig.getInstance().setInt("INT_FLOUR1_WEIGHT", a1);
					UserConfig.getInstance().setInt("INT_FLOUR2_WEIGHT", a2);
					UserConfig.getInstance().setInt("INT_FLOUR1_PERCENT", r1);
					UserConfig.getInstance().setInt("INT_FLOUR2_PERCENT", r2);

					// computeWeight re-derives both flour weights from the percentages stored just
					// above, so the percentages, not the raw grams, are what the recompute keeps.
					computeWeight(BreadFragment.computeMode, "seekBar_flour_weight1_widget");
				}
			}
		});

		// Mirror of the flour 1 listener with the roles swapped: progress sets flour 2, and flour
		// 1 takes the remainder of the rounded flour weight.
		flourSeekBar2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if ((seekBar.getParent() != null) && (fromUser)) {
					int a1, a2, r1, r2, maxValue;
					maxValue = UserConfig.getInstance().getInt(
							"INT_FLOUR_ROUNDED_WEIGHT_TO_ADD");

					a2 = Math.round(progress * UserConfig.weightStep);
					a1 = Math.round(maxValue - a2);

					// Eliminate negative numbers
					if (a1 < 0) {
						a2 = UserConfig.maxDoughWeight;
						a1 = 0;
					} else if (a2 < 0) {
						a1 = UserConfig.maxDoughWeight;
						a2 = 0;
					}
					;

					flour2WeightText.setText(UnitsHelper.formatWeightFromSI(a2, 0, 1));

					flour1WeightText.setText(UnitsHelper.formatWeightFromSI(a1, 0, 1));

					// update Flour weight1 (doesn't refresh seekbar)
					flourSeekBar1.setProgress(Math.round(a1
							/ UserConfig.weightStep));

					System.out.println("Flour Weight1: "
							+ Integer.toString(a1) + " / Flour weight2: "
							+ Integer.toString(a2));

					// A plain truncating integer division with the same zero-divisor rule; for
					// example, a1 = 333 of 500 gives 66 and 34.
					r1 = a1 * 100 / maxValue;
					r2 = 100 - r1;
					if (r1 < 0) {
						r1 = 0;
						r2 = 100;
					} else if (r2 < 0) {
						r1 = 100;
						r2 = 0;
					}
					;
					UserConfig.getInstance().setInt("INT_FLOUR1_WEIGHT", a1);
					UserConfig.getInstance().setInt("INT_FLOUR2_WEIGHT", a2);
					UserConfig.getInstance().setInt("INT_FLOUR1_PERCENT", r1);
					UserConfig.getInstance().setInt("INT_FLOUR2_PERCENT", r2);
					computeWeight(BreadFragment.computeMode, "seekBar_flour_weight2_widget");
				}
			}
		});

		// Turns a user move of the salt bar into a percentage, shows it with one decimal, stores
		// it as D_SALT_PERCENT and recomputes. Changes made from code are ignored.
		saltSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if ((seekBar.getParent() != null) && (fromUser)) {
					double saltPercentValue;

					// For example, with saltStep 0.1 and saltOffset 0, progress 18 gives 1.8 %.
					saltPercentValue = progress * UserConfig.saltStep
							+ UserConfig.saltOffset;
					// String.format uses the default locale, so the decimal separator follows the
					// device language.
					saltPercentText.setText("("
							+ String.format("%.1f", saltPercentValue) + " %)");

					UserConfig.getInstance().setDouble("D_SALT_PERCENT", saltPercentValue);
					DebugLog.log( "Ingredient fragment - Salt Seekbar onProgressChanged",
							200);
					DebugLog.log( "Ingredient fragment - Salt Seekbar "
							+ (Double.toString(saltPercentValue)),
							100);
					computeWeight(BreadFragment.computeMode, "seekBar_salt_percent_widget");

				}
			}
		});

		// -- Save the widget view to inflate the text
		this.rootView = rootView;

		return rootView;
	}

	/**
	 * Applies the value returned by a NumberPickerDialogFragment, chosen by the request code that
	 * onClick passed to setTargetFragment: 100 bread weight, 1000 and 1100 flour 1 and 2, 1200
	 * room temperature, 1300 ferment temperature, 1400 fermentation time. Any request code, known
	 * or not, ends in a recompute. data must be non-null, because each branch reads its "value"
	 * extra.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -- Managing the poppers

		if (requestCode == 100) {
			// --bread weight popper
			int i = (int) Math.round(UnitsHelper.toSIWeight(data.getDoubleExtra("value", 1000), 8));

			// The stored bread weight is in grams after toSIWeight. Setting computeMode to 100 is
			// passed on to computeWeight, which then shows the bread weight row in bold with a
			// bullet.
			UserConfig.getInstance().setInt("INT_BREAD_WEIGHT", i);
			seekBarsNeedInit = true;
			BreadFragment.computeMode = 100;
		} else if (requestCode == 1000 || requestCode == 1100) {
			double f = data.getDoubleExtra("value", 1000);
			double maxWeight = UserConfig.getInstance().getInt(
					"INT_FLOUR_ROUNDED_WEIGHT_TO_ADD");
			f = UnitsHelper.toSIWeight(f, 0);
			// The picked flour is capped at the rounded flour weight, and the other flour takes
			// the remainder. With 500 g available, picking 200 g for flour 1 leaves 300 g for
			// flour 2 and ratio1 = 40; picking 620 g caps at 500 and leaves 0.
			if (f > maxWeight) {
				f = maxWeight;
			}

			// -- flour popper
			if (requestCode == 1000) {
				// -- Flour 1
				flour1Grams = f;
				flour2Grams = maxWeight - flour1Grams;
			} else {
				flour2Grams = f;
				flour1Grams = maxWeight - flour2Grams;
			}

			// total is flour1Grams plus its complement, so it equals maxWeight up to
			// floating-point rounding, and the rounded flour weight is stored back truncated to
			// int.
			Double total = flour1Grams + flour2Grams;

			// Will update progress bars
			int ratio1 = (int) Math.round(100 * flour1Grams / maxWeight);

			flour1WeightText.setText(UnitsHelper.formatWeightFromSI(flour1Grams.doubleValue(), 0, 1));
			flour2WeightText.setText(UnitsHelper.formatWeightFromSI(flour2Grams.doubleValue(), 0, 1));
			// Progress is truncated to whole weightStep steps.
			flourSeekBar1.setProgress((int) (flour1Grams / UserConfig.weightStep));
			flourSeekBar2.setProgress((int) (flour2Grams / UserConfig.weightStep));

			UserConfig.getInstance().setInt("INT_FLOUR1_PERCENT", ratio1);
			UserConfig.getInstance().setInt("INT_FLOUR2_PERCENT", 100 - ratio1);
			UserConfig.getInstance().setInt("INT_FLOUR1_WEIGHT", flour1Grams.intValue());
			UserConfig.getInstance().setInt("INT_FLOUR2_WEIGHT", flour2Grams.intValue());
			UserConfig.getInstance().setInt("INT_FLOUR_ROUNDED_WEIGHT_TO_ADD", total.intValue());

			// Makes the recompute below rebuild the seekbar ranges and positions from the new
			// percentages.
			seekBarsNeedInit = true;
		} else if (requestCode == 1200) {
			// -- Temperature room popper //

			ambientTemperature = (int) UnitsHelper.toCelsius((int) data.getDoubleExtra("value", 24)).amount;
			UserConfig.getInstance().setInt("INT_AMBIENT_TEMPERATURE", ambientTemperature);

		} else if (requestCode == 1300) {
			// -- Ferment temperature popper //

			fermentTemperature = (int) UnitsHelper.toCelsius((int) data.getDoubleExtra("value", 25)).amount;
			UserConfig.getInstance().setInt("INT_FERMENT_TEMPERATURE", fermentTemperature);

		} else if (requestCode == 1400) {
			// -- Time fermentation popper
			double s = data.getDoubleExtra("value", 12);
			// Stored exactly as picked, without unit conversion; computeWeight formats it with
			// formatDurationLocalized.
			UserConfig.getInstance().setDouble("D_FERMENT_FERMENTATION_TIME", s);
		}

		computeWeight(BreadFragment.computeMode, "onActivityResult");
	}

	/**
	 * Central recompute. It first syncs the flour widgets from the stored percentages and resolves
	 * the ambient temperature from the sensor or the manual value. It then runs
	 * BreadCalculator.computeRecipe and computeTimings, reads the stored values back, and repaints
	 * every value, image, colour and title. Last, it stores a text summary for sharing. The caller
	 * string only labels the debug log.
	 */
	public void computeWeight(int computemode, String caller) {
		computeCount++;

		// - Display the name and counter while in debug mode
		SnackbarHelper.showWarningIfDebug(rootView, getContext(),
				"Ingredients Fragment: Compute_Weight called #"
						+ computeCount);

		DebugLog.log("Ingredient fragment - Compute_Weight from "
				+ caller + " #" + Integer.toString(computeCount),
				200);

		// ***************Compute weights
		// depending on type of parameter******************************************
		refreshFlourWidgets();
		ambientTemperature = UserConfig.getInstance().getInt("INT_AMBIENT_TEMPERATURE");


		//---- Temperature with use of sensor (if option activated and sensor available)
		String deviceString = context.getResources().getString(R.string.bread_text_device);
		String manualString = context.getResources().getString(R.string.bread_text_manual);
		String useString = "(" + manualString + ")";

		// With the automatic option on and a sensor available, the sensor reading replaces the
		// ambient temperature, is saved, and loses its underline because it cannot be edited by
		// hand. In every other case the stored manual value is shown underlined and marked manual.
		if (UserConfig.getInstance().getBoolean("B_OPTION_USE_AUTOMATIC_TEMPERATURE") == true) {
			// -- Using temperature sensor check
			if (TemperatureSensor.sensorAvailable == true) {
				ambientTemperature = TemperatureSensor.temperature;
				UserConfig.getInstance().setInt("INT_AMBIENT_TEMPERATURE", ambientTemperature);
				useString = "(" + deviceString + ")";
				// -- Disable underline (because not 'clickable' manually)
				roomTemperatureText.getPaint().setUnderlineText(false);
			} else {
				//	-- Enable underline (because using manual value)
				roomTemperatureText.getPaint().setUnderlineText(true);
				useString = "(" + manualString + ")";
			}
		} else {
			// -- Enable underline (because using manual value)
			roomTemperatureText.getPaint().setUnderlineText(true);
			useString = "(" + manualString + ")";
		}


		roomTemperatureText.setText(UnitsHelper.formatTemperatureConverted(ambientTemperature));
		roomTemperatureModeText.setText(useString);

		// computeRecipe runs before computeTimings, and every read below follows both calls, so
		// they reflect whatever the calculator leaves in UserConfig.
		BreadCalculator.computeRecipe(computemode, getContext(), rootView);
		BreadCalculator.computeTimings(getContext());

		// Display ingredients by calling the model recipe
		// To display ingredients in indexes view
		flourWeight = UserConfig.getInstance().getInt("INT_FLOUR_WEIGHT");
		roundedFlourWeight = UserConfig.getInstance().getInt(
				"INT_FLOUR_ROUNDED_WEIGHT_TO_ADD");

		// To display the flour1 and 2 in indexes view
		int i1, i2, i1Percent, i2Percent, i1Type, i2Type;
		i1 = UserConfig.getInstance().getInt("INT_FLOUR1_WEIGHT");
		i2 = UserConfig.getInstance().getInt("INT_FLOUR2_WEIGHT");
		i1Percent = UserConfig.getInstance().getInt("INT_FLOUR1_PERCENT");
		i2Percent = UserConfig.getInstance().getInt("INT_FLOUR2_PERCENT");
		i1Type = UserConfig.getInstance().getInt("INT_FLOUR1_TYPE");
		i2Type = UserConfig.getInstance().getInt("INT_FLOUR2_TYPE");

		int i_w = UserConfig.getInstance().getInt("INT_WATER_WEIGHT_TO_ADD");
		UserConfig.getInstance().getInt("INT_WATER_WEIGHT");
		int i_waterTemperature = UserConfig.getInstance().getInt("INT_WATER_TEMPERATURE");

		UserConfig.getInstance().getInt("INT_DOUGH_WEIGHT");
		int breadWeight = UserConfig.getInstance().getInt("INT_BREAD_WEIGHT");

		// To display the salt weight in indexes view
		double saltWeight = UserConfig.getInstance().getDouble("D_SALT_WEIGHT");
		double saltPercent = UserConfig.getInstance().getDouble("D_SALT_PERCENT");

		// To display the yeast weight in indexes view
		double yeastWeight = UserConfig.getInstance().getDouble("D_YEAST_WEIGHT");
		double yeastPercent = UserConfig.getInstance().getDouble("D_YEAST_PERCENT");
		int yeastType = UserConfig.getInstance().getInt("INT_YEAST_TYPE");
		int fermentType = UserConfig.getInstance().getInt("INT_FERMENT_TYPE");

		// To display the type of ferment in indexes view
		hydrationPercent = UserConfig.getInstance().getInt("INT_HYDRATION_PERCENT");
		UserConfig.getInstance().getDouble("D_FERMENT_HYDRATION_PERCENT");
		fermentPercent = UserConfig.getInstance().getInt("INT_FERMENT_PERCENT");
		fermentWeight = UserConfig.getInstance().getInt("INT_FERMENT_WEIGHT");

		double totalRecipeTime = UserConfig.getInstance().getDouble("D_TIMING_TOTAL_RECIPE");

		// To display the total weight of ferment for the preferment
		int fermentAddFlour = UserConfig.getInstance().getInt("INT_FERMENT_FLOUR");
		int fermentAddWater = UserConfig.getInstance().getInt("INT_FERMENT_WATER");
		double fermentAddYeast = UserConfig.getInstance().getDouble("D_FERMENT_YEAST_WEIGHT");
		int fermentTemperature = UserConfig.getInstance().getInt("INT_FERMENT_TEMPERATURE");

		// *****************Update View with
		// values*********************************************************************************

		// *****************Calculations for
		// percentage/widgets**********************************************************************************

		updatingViews = true;

		// Rebuilds the ranges after a popper changed weights. With a rounded weight of 500,
		// weightStep 10 and 60 % flour 1, the bar gets max 50, progress 30, and i1 = 300.
		if (seekBarsNeedInit == true) {
			// Need to re-init the max value (it has change) and default
			// positions of seekbars

			flourSeekBar1.setMax((int) (roundedFlourWeight / UserConfig.weightStep));
			flourSeekBar1.setProgress((int) Math.round(i1Percent / 100.0d * roundedFlourWeight / UserConfig.weightStep));
			// Compute the flour weight
			i1 = (int) Math.round(i1Percent / 100. * roundedFlourWeight);
			flour1WeightText.setText(UnitsHelper.formatWeightFromSI(i1, 0, 1));

			flourSeekBar2.setMax((int) (roundedFlourWeight / UserConfig.weightStep));
			flourSeekBar2.setProgress((int) Math.round(i2Percent / 100.d * roundedFlourWeight / UserConfig.weightStep));
			// Compute the flour weight
			i2 = (int) Math.round(i2Percent / 100.0d * roundedFlourWeight);
			flour2WeightText.setText(UnitsHelper.formatWeightFromSI(i2, 0, 1));

			DebugLog.log("Ingredient fragment - Re-init of Flour, Salt Seekbars",
					200);

			// Cleared so later recomputes keep these ranges until a picker result raises the flag
			// again.
			seekBarsNeedInit = false;
		}

		// Eliminate negative numbers (if Seekbar value is higher than 100%)
		if (i1 < 0) {
			i2 = UserConfig.maxDoughWeight;
			i1 = 0;
		} else if (i2 < 0) {
			i1 = UserConfig.maxDoughWeight;
			;
			i2 = 0;
		}

		UserConfig.getInstance().setInt("INT_FLOUR1_WEIGHT", i1);
		UserConfig.getInstance().setInt("INT_FLOUR2_WEIGHT", i2);

		// -- Displays the 2 flours weight in first Tabs view

		flour1WeightText.setText(UnitsHelper.formatWeightFromSI(i1, 0, 1));
		flour2WeightText.setText(UnitsHelper.formatWeightFromSI(i2, 0, 1));

		// A zero rounded flour weight shows 0 % for both flours, whatever percentages are stored.
		if (roundedFlourWeight != 0) {
			flour1PercentText
					.setText("(" + Integer.toString(i1Percent) + " %)");
			flour2PercentText
					.setText("(" + Integer.toString(i2Percent) + " %)");
		} else {
			flour1PercentText.setText("(0 %)");
			flour2PercentText.setText("(0 %)");
		}

		waterWeightText.setText(UnitsHelper.formatWeightFromSI(i_w, 1, 1));

		waterPercentText.setText("(" + Integer.toString(hydrationPercent)
				+ " %)");

		waterTemperatureText.setText(UnitsHelper.formatTemperatureConverted(
				i_waterTemperature));

		// -- Normal or poolish mode?
			String fermentTitle = "";
			// fermentType 2 is the poolish mode. Otherwise B_OPTION_PREFERMENT_PERCENT_FLOUR picks
			// between the two standard preferment titles.
			Boolean b2 = UserConfig.getInstance().getBoolean("B_OPTION_PREFERMENT_PERCENT_FLOUR");
	
			if (fermentType == 2) {
				// -- Poolish Mode
				fermentTitle = context.getResources().getString(R.string.title_preferment_percentage_poolish);
			} else {
				if (b2 == false) {
					fermentTitle = context.getResources().getString(R.string.title_preferment_percentage_standard);
				}
				if (b2 == true) {
					fermentTitle = context.getResources().getString(R.string.title_preferment_percentage_standard_flour);
				}
			}
		
		prefermentSubtitleText.setText(fermentTitle);

		fermentWeightText.setText(UnitsHelper.formatWeightFromSI(fermentWeight, 5, 1));

		fermentPercentText.setText("("
				+ Integer.toString(fermentPercent) + " %)");

		fermentTemperatureText.setText(UnitsHelper.formatTemperatureConverted(
				fermentTemperature));

		String timeL = UnitsHelper.formatDurationLocalized(
				UserConfig.getInstance().getDouble("D_FERMENT_FERMENTATION_TIME"));

		fermentTimeText.setText(getResources().getString(
				R.string.ingredient_ferment_fermentation_time)
				+ " " + timeL);

		// Preferment details only show when fermentPercent is positive, and each sub-line also
		// needs its own amount above zero. Otherwise the rows stay invisible but keep their layout
		// space.
		if (fermentPercent > 0) {
			fermentTemperatureText.setVisibility(View.VISIBLE);
			fermentTemperatureTitleText.setVisibility(View.VISIBLE);

			flourFermentText
					.setVisibility(fermentAddFlour > 0 ? View.VISIBLE
							: View.INVISIBLE);

			waterFermentText
					.setVisibility(fermentAddWater > 0 ? View.VISIBLE
							: View.INVISIBLE);
			yeastFermentText
					.setVisibility(fermentAddYeast > 0 ? View.VISIBLE
							: View.INVISIBLE);
		} else {
			fermentTemperatureText.setVisibility(View.INVISIBLE);
			fermentTemperatureTitleText.setVisibility(View.INVISIBLE);

			flourFermentText.setVisibility(View.INVISIBLE);
			waterFermentText.setVisibility(View.INVISIBLE);
			yeastFermentText.setVisibility(View.INVISIBLE);
		}

		// The fermentation time row depends only on the preferment yeast amount, whatever
		// fermentPercent is.
		fermentTimeText.setVisibility(fermentAddYeast > 0 ? View.VISIBLE
				: View.INVISIBLE);

		// The yeast amount is formatted in the unit code that UnitsHelper.toUnitCode returns for
		// the stored yeast type.
		yeastWeightText.setText(UnitsHelper.formatIngredientWeight(yeastWeight, UnitsHelper.toUnitCode(yeastType), 1));

		yeastPercentText.setText("("
				+ Double.toString(yeastPercent) + " %)");

		saltWeightText.setText(UnitsHelper.formatIngredientWeight(saltWeight, 6, 1));

		// Turns the stored salt percentage back into bar steps; with saltStep 0.1, 1.8 % gives
		// progress 18. The call comes from code, so the salt listener ignores it.
		saltSeekBar.setProgress((int) Math
				.round(saltPercent / UserConfig.saltStep));

		saltPercentText.setText("("
				+ String.format("%.1f", saltPercent) + " %)");
		UserConfig.getInstance().setDouble("D_SALT_PERCENT", saltPercent);

		totalBreadWeightText.setText(UnitsHelper.formatWeightFromSI(breadWeight, 8, 0));
		// Round the total recipe time down to ten minutes
		double roundedHour = Math.floor(totalRecipeTime * 60.0 / 10.0);
		// For example, 3.27 h is 196.2 min, floored to 19 tens, which gives 190 min, shown as
		// about 3.17 h.
		double floatHour = roundedHour * 10.0;
		estimatedFinishTimeText.setText(UnitsHelper.formatDurationLocalized(floatHour / 60.0));

		// A negative selectedBread leaves the current bread image. Otherwise the value indexes
		// list_of_bread_images, and the TypedArray is recycled after one use.
		if (HomeFragment.selectedBread >= 0) {
			TypedArray typedArray = context.getResources()
					.obtainTypedArray(R.array.list_of_bread_images);

			breadImage.setImageDrawable(typedArray
					.getDrawable(HomeFragment.selectedBread));
			typedArray.recycle();
		}

		// -- Assign the Flour images related to the flours
		// Getting names of the flour images
		String flourImage1 = context.getResources().getStringArray(
				R.array.list_of_flour_images)[i1Type];
		// Get ID of the related image
		int imageId1 = context.getResources().getIdentifier(
				"drawable/" + flourImage1, null, getContext().getPackageName());
		// Set image
		flour1Image.setImageResource(imageId1);

		// Getting names of the flour images
		String flourImage2 = context.getResources().getStringArray(
				R.array.list_of_flour_images)[i2Type];
		// Get ID of the related image
		int imageId2 = context.getResources().getIdentifier(
				"drawable/" + flourImage2, null, getContext().getPackageName());
		// Set image
		flour2Image.setImageResource(imageId2);

		// Getting name of the yeast image
		String yeastImageX = context.getResources().getStringArray(
				R.array.list_of_yeast_image_by_type)[yeastType];
		// Get ID of the related image
		int imageIdX = context.getResources().getIdentifier(
				"drawable/" + yeastImageX, null, getContext().getPackageName());
		// Set image
		yeastImage.setImageResource(imageIdX);

		// Getting name of the ferment image
		String fermentImageX = context.getResources()
				.getStringArray(R.array.list_of_ferments_parameters)[fermentType].split(",")[BreadFragment.imageIndex].trim();
		// Get ID of the related image
		int imageIdY = context.getResources().getIdentifier(
				"drawable/" + fermentImageX, null, getContext().getPackageName());
		// Set image
		fermentImage.setImageResource(imageIdY);

		// Update color and image
		updateIngredientColors();

		// Display warning for temperature range about water temperature
		if (i_waterTemperature < minWaterTemp
				|| i_waterTemperature > maxWaterTemp) {

			// Each warning shown schedules a re-enable 15 seconds later, so the warning repeats
			// at most once per 15 seconds while computes continue.
			if (warningAllowed == true) {
				// The snackbar needs a parent view, so before rootView is set nothing is shown and
				// the cooldown does not start.
				if (rootView != null) {
					warningAllowed = false;
					// Each warning gets a new Timer. Its task runs 15000 ms later on the timer
					// thread, re-enables warnings, and cancels its own timer so the thread can
					// end.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask(){
						@Override
						public void run() {
							warningAllowed = true;
							timer.cancel();
						}}, 15000);
					String warningText = "";
					// Below 5 °C the too-low text is used, and above 45 °C the too-high text.
					if (i_waterTemperature < minWaterTemp) {
						warningText = context.getResources().getString( R.string.warning_water_temperature_too_low);
					} else if (i_waterTemperature > maxWaterTemp) {
						warningText = context.getResources().getString( R.string.warning_water_temperature_too_high);
					}
					SnackbarHelper.showWarning(rootView, getContext(),warningText);
					warningCooldown = 10;
				}
			}
		}

		// To highlight the bread weight if it has been modified !
		if (BreadFragment.computeMode != 100) {
			// computeMode 100 follows a bread weight set through its picker: the total and its
			// title turn bold, and the title gets a bullet prefix. Any other mode shows both
			// plain.
			totalBreadWeightText.setTypeface(null, Typeface.NORMAL);
			breadWeightTitleText.setTypeface(null, Typeface.NORMAL);
			String s = "";
			breadWeightTitleText.setText(s + context.getResources().getString( R.string.title_bottom_bread_weight));
		} else {
			totalBreadWeightText.setTypeface(null, Typeface.BOLD);
			breadWeightTitleText.setTypeface(null, Typeface.BOLD);
			String s = "\u2022 ";
			breadWeightTitleText.setText(s + context.getResources().getString( R.string.title_bottom_bread_weight));
		}

		// set strings
		String flourTypeString = context.getResources().getString(	R.string.title_flour_weight);
		String waterTypeString = context.getResources().getString(R.string.title_water_weight);
		String yeastTypeString = context.getResources().getString(R.string.title_bread_yeast);
		String fermentTypeString = context.getResources().getString(	R.string.title_ingredient_ferment);
		String ingPreferString = context.getResources().getString(R.string.title_preferment_ingredients) + " " + context.getResources().getString(R.string.title_flour_weight);
		String wtPreferString = context.getResources().getString(R.string.title_preferment_ingredients) + " " + context.getResources().getString(R.string.title_water);
		String ytPreferString = context.getResources().getString(R.string.title_preferment_ingredients) + " " + context.getResources().getString(R.string.title_bread_yeast);

		// - If Poolish mode is on, then change the text
		if (fermentType == 2) {
			// In poolish mode the flour, water and ferment titles switch to the total and of-which
			// wordings; the yeast title is left as is.
			flourTypeString = context.getResources().getString( R.string.title_total_flour_weight);
			waterTypeString = context.getResources().getString( R.string.title_ingredient_total_water);
			fermentTypeString = context.getResources().getString( R.string.title_ingredient_of_which_ferment);
		}

		// Display the text
		if (fermentType == 2) {
			// Poolish mode
			fermentTitle = context.getResources().getString( R.string.title_preferment_percentage_poolish);
		} else {
			if (b2 == false) {
				fermentTitle = context.getResources().getString( R.string.title_preferment_percentage_standard);
			}
			if (b2 == true) {
				fermentTitle = context.getResources().getString( R.string.title_preferment_percentage_standard_flour);
			}
		}

		// Each preferment line is a title prefix followed by its amount, with the unit code
		// written in the call passed straight to UnitsHelper.
		flourFermentText.setText(ingPreferString + " " + UnitsHelper.formatWeightFromSI(fermentAddFlour, 0, 1));

		waterFermentText.setText(wtPreferString + " " + UnitsHelper.formatWeightFromSI(fermentAddWater, 1, 1));

		yeastFermentText.setText(ytPreferString + " " + UnitsHelper.formatIngredientWeight(fermentAddYeast, 5, 1));

		// Overwrites the subtitle set earlier in this method with the title chosen again by the
		// same fermentType and option rule.
		prefermentSubtitleText.setText(fermentTitle);

		// Flour 1
		flour1TitleText.setText(flourTypeString + " "
				+ context.getResources().getString( R.string.title_ingredient_flourtype1));
		// Flour 2
		flour2TitleText.setText(flourTypeString + " "
				+ context.getResources().getString( R.string.title_ingredient_flourtype2));

		waterWeightTitleText.setText(waterTypeString);
		fermentWeightTitleText.setText(fermentTypeString);

		// Update share ingredients string
		updatingViews = false;

		String strVal;

		// The share text is built from the texts now on screen, so it must come after every
		// setText above. The flour titles lose their " 1" suffix, and each spinner's selected item
		// supplies an ingredient name. BreadFragment's yeast and ferment spinners must be bound
		// and hold a selection, since getSelectedItem returns null on an empty spinner.
		strVal = "\n\u2022 "
				+ flour1TitleText.getText().toString().replace(" 1", "");
		strVal += ": \n    \u25E6 " + flourSpinner1.getSelectedItem().toString()
				+ " = " + flour1WeightText.getText().toString() + " "
				+ flour1PercentText.getText().toString();
		strVal += "\n    \u25E6 " + flourSpinner2.getSelectedItem().toString()
				+ " = " + flour2WeightText.getText().toString() + " "
				+ flour2PercentText.getText().toString();

		// The water line shows the displayed temperature in brackets, and the ferment line below
		// does the same with its own temperature.
		strVal += "\n\u2022 " + waterWeightTitleText.getText() + ": "
				+ waterWeightText.getText().toString() + " ("
				+ waterTemperatureText.getText().toString() + ")";

		strVal += "\n\u2022 " + BreadFragment.yeastSpinner.getSelectedItem().toString() + ": "
				+ yeastWeightText.getText().toString() + " "
				+ yeastPercentText.getText().toString();

		strVal += "\n\u2022 " + BreadFragment.fermentSpinner.getSelectedItem().toString() + ": "
				+ fermentWeightText.getText().toString() + " ("
				+ fermentTemperatureText.getText().toString() + ")";
		strVal += "\n    \u25E6 " + flourFermentText.getText().toString();
		strVal += "\n    \u25E6 " + waterFermentText.getText().toString();
		strVal += "\n    \u25E6 " + yeastFermentText.getText().toString();

		strVal += "\n\u2022 " + saltWeightTitleText.getText().toString() + ": "
				+ saltWeightText.getText().toString() + " "
				+ saltPercentText.getText().toString();

		// -- Update the memory for the content of the string

		UserConfig.getInstance().setString("S_SHARE_MSG_INGREDIENTS_RECIPE", strVal);

		DebugLog.log("Ingredient fragment - End of Compute_Weight: "
				+ Integer.toString(computeCount),
				200);

	}/* Compute_Weights() end */

	/**
	 * Called when a fragment is first attached to its context.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Stored before onCreateView, which needs it to load the flour arrays.
		this.context = context;
		DebugLog.log("Method fragment - OnAttach: " + this.context,
				200);
	}

	/**
	 * Called after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
	 * has returned.
	 * @param view The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
	 * @param savedInstanceState The saved state, if any.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The first recompute waits until the view exists, because computeWeight writes to every
		// widget.
		super.onViewCreated(view, savedInstanceState);
		// Update the repartition after animation/view created
		this.computeWeight(BreadFragment.computeMode, "onViewCreated");
	}

	/**
	 * Recomputes only once the view is bound, which is checked through flour1WeightText. It then
	 * starts the ingredients showcase once, if the showcase option is on and BreadActivity still
	 * has it pending.
	 */
	@Override
	public void refreshContent() {

		// Update the content only when the view is shown
		if (flour1WeightText != null) {
			computeWeight(BreadFragment.computeMode, "updateDataView");

			if (UserConfig.getInstance().getBoolean("B_OPTION_SHOWCASE_ACTIVE")) {
				// The showcase runs once per reset of ingredientsHelpPending, and only when the showcase
				// option is on.
				if (BreadActivity.ingredientsHelpPending == true) {
					// Cleared before launching, so another refresh cannot queue a second showcase.
					BreadActivity.ingredientsHelpPending = false;
					// Step 0 is IngredientsShowcaseRunnable.FIRST_STEP.
					launchShowcaseDelayed(        0, BreadActivity.showcaseDelaySmallMs);
				}
			}
		} else {
			DebugLog.log("Ingredients fragment - View not available = " + flour1WeightText, 200);
		}
	}

	/**
	 * Selects the stored flour types in both spinners, then sets both flour bars and weights from
	 * the stored percentages of the rounded flour weight and stores the weights back. With 500 g,
	 * weightStep 10 and 60 % and 40 %, the bars get max 50 with progress 30 and 20, and the
	 * weights become 300 g and 200 g.
	 */
	public void refreshFlourWidgets() {

		int i = 0, i1, i2, i1Percent, i2Percent, i1Type, i2Type;

		int breadWeight = UserConfig.getInstance().getInt("INT_BREAD_WEIGHT");
		i = UserConfig.getInstance().getInt("INT_FLOUR_WEIGHT");
		i1Percent = UserConfig.getInstance().getInt("INT_FLOUR1_PERCENT");
		i2Percent = UserConfig.getInstance().getInt("INT_FLOUR2_PERCENT");
		i1Type = UserConfig.getInstance().getInt("INT_FLOUR1_TYPE");
		i2Type = UserConfig.getInstance().getInt("INT_FLOUR2_TYPE");

		// The flour weight still to add sets the range of the flour seekbars
		i = UserConfig.getInstance().getInt("INT_FLOUR_ROUNDED_WEIGHT_TO_ADD");

		UserConfig.getInstance().getInt("INT_DOUGH_WEIGHT");
		double yeastPercent = UserConfig.getInstance().getDouble("D_YEAST_PERCENT");
		int yeastType = UserConfig.getInstance().getInt("INT_YEAST_TYPE");

		UserConfig.getInstance().getInt("INT_HYDRATION_PERCENT");

		UserConfig.getInstance().getInt("INT_FERMENT_PERCENT");
		int fermentType = UserConfig.getInstance().getInt("INT_FERMENT_TYPE");

		int temperature = UserConfig.getInstance().getInt("INT_FERMENTATION_TEMPERATURE");
		int waterTemperature = UserConfig.getInstance().getInt("INT_WATER_TEMPERATURE");

		double waterWeight = UserConfig.getInstance().getInt("INT_WATER_WEIGHT_TO_ADD");
		int finalFermentWeight = UserConfig.getInstance().getInt("INT_FERMENT_WEIGHT");
		double yeastWeight = UserConfig.getInstance().getDouble("D_YEAST_WEIGHT");
		double saltWeight = UserConfig.getInstance().getDouble("D_SALT_WEIGHT");
		double totalRecipeTime = UserConfig.getInstance().getDouble("D_TIMING_TOTAL_RECIPE");

		// Set around the spinner and bar updates so that the flour spinner listeners ignore
		// selection events received while it is set.
		updatingViews = true;

		// Update the flour spinner index
		if (flourSpinner1 != null) {
			flourSpinner1.setSelection(i1Type);
		}
		if (flourSpinner2 != null) {
			flourSpinner2.setSelection(i2Type);
		}

		// The bar range is the rounded flour weight counted in weightStep steps.
		flourSeekBar1.setMax((int) (i / UserConfig.weightStep));

		// Multiplying before dividing by weightStep keeps the fraction until Math.round, so 60 %
		// of 500 g gives exactly 30 steps.
		flourSeekBar1.setProgress((int) Math.round(i1Percent / 100.0d * i / UserConfig.weightStep));
		i1 = (int) Math.round(i1Percent / 100.0d * i);
		flour1WeightText.setText(UnitsHelper.formatWeightFromSI(i1, 0, 1));

		flourSeekBar2.setMax((int) (i / UserConfig.weightStep));

		flourSeekBar2.setProgress((int) Math.round(i2Percent / 100.d * i / UserConfig.weightStep));
		// Each weight is rounded on its own, so the two can add up to more than i. For example, i
		// = 333 at 50 % and 50 % gives 167 for each flour, 334 in total.
		i2 = (int) Math.round(i2Percent / 100.0d * i);
		flour2WeightText.setText(UnitsHelper.formatWeightFromSI(i2, 0, 1));

		UserConfig.getInstance().setInt("INT_FLOUR1_WEIGHT", i1);
		UserConfig.getInstance().setInt("INT_FLOUR2_WEIGHT", i2);

		updatingViews = false;
	}

	/**
	 * step is an IngredientsShowcaseRunnable step code. new Handler() binds to
	 * the calling thread's Looper, so this must be called from a Looper thread such as the main
	 * thread.
	 */
	public void launchShowcaseDelayed(int step, int delayMs) {
		System.out.println("DEV MethodFragment OnCreateView launch timed, target = "
						+ step);

		// Each call creates a new Handler and runnable; the runnable keeps a reference to this
		// fragment until it runs after delayMs.
		final Handler handler = new Handler();
		handler.postDelayed(new IngredientsShowcaseRunnable(this, step), delayMs);

	}

	// - Coloured icons parts
	public void updateIngredientColors() {

		// Flours pass their gram weight as both weight and percent, so a zero-gram flour is greyed
		// out. Ferment passes INT_FERMENT_PERCENT for both, and salt its weight for both. Only
		// yeast uses a separate percentage.
		int flour1Weight =  UserConfig.getInstance().getInt("INT_FLOUR1_WEIGHT");
		int flour2Weight =  UserConfig.getInstance().getInt("INT_FLOUR2_WEIGHT");
		double yeastP = UserConfig.getInstance().getDouble("D_YEAST_PERCENT");
		double yeastWeight = UserConfig.getInstance().getDouble("D_YEAST_WEIGHT");
		int fermentWeight = UserConfig.getInstance().getInt("INT_FERMENT_PERCENT");
		double saltWeight = UserConfig.getInstance().getDouble("D_SALT_WEIGHT");

		int waterTemperature = UserConfig.getInstance().getInt("INT_WATER_TEMPERATURE");
		int fermentTemperature = UserConfig.getInstance().getInt("INT_FERMENT_TEMPERATURE");

		// Determine / Alpha and color based on weight
		applyIngredientStyle(flour1Weight, (double) flour1Weight,
				flour1Image, flour1WeightText, flour1PercentText, getContext());

		applyIngredientStyle(flour2Weight, (double) flour2Weight,
				flour2Image, flour2WeightText, flour2PercentText, getContext());

		applyIngredientStyle(yeastWeight, yeastP, yeastImage,
				yeastWeightText, yeastPercentText, getContext());

		applyIngredientStyle(fermentWeight, (double) fermentWeight,
				fermentImage, fermentWeightText, fermentPercentText, getContext());

		applyIngredientStyle(saltWeight, saltWeight, saltImage,
				saltWeightText, saltPercentText, getContext());

		// -- Determine color of the water temperature of water / ferment
		int i = context.getResources().getColor( R.color.app_black);
	// Both temperature texts use the same Celsius bands: below 8 cold, 8 to 13 low, 14 to 19
	// ambient, 20 to 25 warm, 26 and above hot. For example, 22 gets the warm colour.
	if (waterTemperature < 8) {
			i = context.getResources().getColor(
					R.color.app_cold_water_temperature);
		} else if (waterTemperature >= 8 && waterTemperature < 14) {
			i = context.getResources().getColor(
					R.color.app_low_water_temperature);
		} else if (waterTemperature >= 14 && waterTemperature < 20) {
			i = context.getResources().getColor(
					R.color.app_ambient_water_temperature);
		} else if (waterTemperature >= 20 && waterTemperature < 26) {
			i = context.getResources().getColor(
					R.color.app_warm_water_temperature);
		} else if (waterTemperature >= 26) {
			i = context.getResources().getColor(
					R.color.app_hot_water_temperature);
		}
		waterTemperatureText.setTextColor(i);

		i = context.getResources()
				.getColor(R.color.app_black);
	if (fermentTemperature < 8) {
			i = context.getResources().getColor(
					R.color.app_cold_water_temperature);
		} else if (fermentTemperature >= 8 && fermentTemperature < 14) {
			i = context.getResources().getColor(
					R.color.app_low_water_temperature);
		} else if (fermentTemperature >= 14 && fermentTemperature < 20) {
			i = context.getResources().getColor(
					R.color.app_ambient_water_temperature);
		} else if (fermentTemperature >= 20 && fermentTemperature < 26) {
			i = context.getResources().getColor(
					R.color.app_warm_water_temperature);
		} else if (fermentTemperature >= 26) {
			i = context.getResources().getColor(
					R.color.app_hot_water_temperature);
		}
		fermentTemperatureText.setTextColor(i);
	
	}

	/**
	 * Copies the ambient temperature into the ferment temperature and stores it, shows that value
	 * on both the water and ferment temperature texts, and refreshes the colours.
	 * INT_WATER_TEMPERATURE is not written here; the colours read whatever is already stored.
	 */
	public void restoreDefaultTemperatures() {
		// Used to put back default param in all modes

		DebugLog.log("Ingredient fragment - initWidgetParameters",  200);

		// Set default temperature
		fermentTemperature = ambientTemperature;
		UserConfig.getInstance().setInt("INT_FERMENT_TEMPERATURE", fermentTemperature);
		// -- Update view
		waterTemperatureText.setText(UnitsHelper.formatTemperatureConverted(
				ambientTemperature));
		fermentTemperatureText.setText(UnitsHelper.formatTemperatureConverted(
				ambientTemperature));

		updateIngredientColors();
	}

	/**
	 * Called when a view has been clicked.
	 * @param view The view that was clicked.
	 */
	@Override
	public void onClick(View view) {

		// A second tap on the bread image within 300 ms opens the debug dialog. Other editable
		// views open a NumberPickerDialogFragment, whose result reaches onActivityResult with the
		// request code passed to setTargetFragment.
		if (view != null) {
			if (view == breadImage) {
				// -- The Debug switch!
				long i = System.currentTimeMillis();
				if (i - lastHelpClickTime < 300) {
					DebugDialogFragment db = DebugDialogFragment.newInstance(0);
					db.setTargetFragment(this, 0);
					db.show(getActivity().getSupportFragmentManager(), "debug");

				}
				// Updated on every bread image tap, so three quick taps open the debug dialog
				// twice.
				lastHelpClickTime = i;
			} else {

				NumberPickerDialogFragment newFragment = null;
				int parameter = 0;
				switch (view.getId()) {

				case R.id.textView_flour_weight_1:
					// The picker is seeded from the seekbar, so its value is a whole number of
					// weightStep steps.
					flour1Grams = (double) flourSeekBar1.getProgress()
							* UserConfig.weightStep;
					newFragment = NumberPickerDialogFragment
							.newInstance(UnitsHelper.toMixedFraction( UnitsHelper.toWeightUnitValue(flour1Grams.doubleValue(), 0).amount    ).amount,
									context.getResources().getString(
											R.string.custo_picker_poids_text)
											+ " "
											+ context
													.getResources()
													.getString(
															R.string.title_flour_weight)
											+ " 1",
							"weight", 0);

					// Define unit area
					newFragment.setMajorValues(new ArrayList<Double>(Arrays
							.asList(UnitsHelper.getWeightSteps(true, true, 0))));
					newFragment.setMinorValues(new ArrayList<Double>(Arrays
							.asList(UnitsHelper.getWeightSteps(false, false, 0))));

					// Sends the picked value to the flour 1 branch of onActivityResult; 1100 below
					// does the same for flour 2.
					parameter = 1000;
					break;

				case R.id.textView_flour_weight_2:
					flour2Grams = (double) flourSeekBar2.getProgress()
							* UserConfig.weightStep;
					newFragment = NumberPickerDialogFragment
							.newInstance(UnitsHelper.toMixedFraction( UnitsHelper.toWeightUnitValue(flour2Grams.doubleValue(), 0).amount    ).amount,
									context.getResources().getString(
											R.string.custo_picker_poids_text)
											+ " "
											+ context
													.getResources()
													.getString(
															R.string.title_flour_weight)
											+ " 2",
							"weight", 0);

					// Define unit area

					newFragment.setMajorValues(new ArrayList<Double>(Arrays
							.asList(UnitsHelper.getWeightSteps(true, true, 0))));
					newFragment.setMinorValues(new ArrayList<Double>(Arrays
							.asList(UnitsHelper.getWeightSteps(false, false, 0))));

					parameter = 1100;
					break;

				case R.id.textView_title_ferment_temperature:
				case R.id.textView_ferment_temperature:
					// The stored Celsius value is converted for display before seeding the picker;
					// onActivityResult converts the answer back with toCelsius under code 1300.
					newFragment = NumberPickerDialogFragment.newInstance( UnitsHelper.toDisplayTemperature( UserConfig.getInstance().getInt("INT_FERMENT_TEMPERATURE")).amount,
									"Ferment temperature", "temperature", 0);

					// Define unit area
					newFragment.setMajorValues(new ArrayList<Double>(Arrays
							.asList(UnitsHelper.getTemperatureSteps(true))));
					newFragment.setMinorValues(new ArrayList<Double>(Arrays
							.asList(UnitsHelper.getTemperatureSteps(false))));

					parameter = 1300;
					break;

				case R.id.textView_ferment_fermentation_time:
					// The stored time seeds the picker directly, with no unit conversion in either
					// direction.
					double d = UserConfig.getInstance().getDouble("D_FERMENT_FERMENTATION_TIME");

					newFragment = NumberPickerDialogFragment.newInstance( d,
									"Ferment fermentation time", "time", 0);

					// Define unit area
					newFragment.setMajorValues(new ArrayList<Double>(Arrays
							.asList(UnitsHelper.getDefaultSteps(true))));
					newFragment.setMinorValues(new ArrayList<Double>(Arrays
							.asList(UnitsHelper.getDefaultSteps(false))));

					parameter = 1400;
					break;

				case R.id.textView_room_temperature:
				case R.id.textView_title_room_temperature:
					// -- Room temperature can only be set manually when the
					// automatic option is off
				if (!UserConfig.getInstance().getBoolean(
							"B_OPTION_USE_AUTOMATIC_TEMPERATURE")) {
						newFragment = NumberPickerDialogFragment.newInstance(
										UnitsHelper.toDisplayTemperature(ambientTemperature).amount,
										context.getResources()
												.getString(
														R.string.custo_picker_temperature_room_text),
								"temperature" , 0);

						newFragment.setMajorValues(new ArrayList<Double>(Arrays
								.asList(UnitsHelper
										.getTemperatureSteps(true))));
						newFragment.setMinorValues(new ArrayList<Double>(Arrays
								.asList(UnitsHelper
										.getTemperatureSteps(false))));

						parameter = 1200;
						// The break sits inside the if, so with the automatic option on the case
						// falls through to the warning snackbar and returns without opening a
						// picker.
						break;
					}
						SnackbarHelper
								.showWarning(
										view,
										context,
										context.getResources()
												.getString(
														R.string.warning_automatic_temperature_mode));
					System.out.println("Manual temperature requested while in Automatic mode  !!!");
					return;

				case R.id.textView_title_bread_weight:
				case R.id.textView_total_bread_weight:
					// -- Bread NumberPicker
					NumberPickerDialogFragment b = NumberPickerDialogFragment.newInstance(
									UnitsHelper.toMixedFraction( UnitsHelper.toWeightUnitValue(UserConfig.getInstance().getInt( "INT_BREAD_WEIGHT"), 8).amount).amount,
									context.getResources().getString(
											R.string.custo_picker_poids_text)
											+ " "
											+ context
													.getResources()
													.getString(
															R.string.title_ingredient_bread),
									"weight", 8);
					// Define unit area
					b.setMajorValues(new ArrayList<Double>(Arrays
							.asList(UnitsHelper.getWeightSteps(true, false, 8))));
					b.setMinorValues(new ArrayList<Double>(Arrays
							.asList(UnitsHelper.getWeightSteps(false, false, 8))));

					// The bread picker is shown here with its own request code 100, and the case
					// returns, skipping the shared show code below.
					b.setTargetFragment(this, 100); // --the targetFragment argument

					// show the fragment
					b.show(getActivity().getSupportFragmentManager(), "pick_number");
					return;

				case R.id.imageView_help:
					// -- Launch a showcase
					launchShowcaseDelayed(IngredientsShowcaseRunnable.FIRST_STEP,
							BreadActivity.showcaseDelaySmallMs);
					return;
				// Any other view returns here, so newFragment is never null when the shared show
				// code below runs.
				default:
					return;
				}

				newFragment.setTargetFragment(this, parameter); // --the targetFragment
														// argument

				// show the fragment
				newFragment.show(getActivity().getSupportFragmentManager(), "pick_number");
			}
		}
	}

	/**
	 * Time of the last bread image tap in milliseconds, used for the double-tap check in onClick.
	 */
	long lastHelpClickTime = 0;
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Recomputes for any selection on an adapter view that uses the fragment itself as
		// listener. The flour spinners get their own listeners later in onCreateView.
		this.computeWeight(BreadFragment.computeMode, "onItemSelected");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
