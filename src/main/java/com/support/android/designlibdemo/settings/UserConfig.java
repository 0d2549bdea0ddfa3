package com.support.android.designlibdemo.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.support.android.designlibdemo.utils.DebugLog;

/**
 * Process-wide settings store, obtained through getInstance. Each type keeps three parallel arrays
 * (keys, current values, defaults), which must stay the same length and in the same order. Values
 * are mirrored in the "bread_recipe_preferences" SharedPreferences file. Before initialize runs,
 * values read as false, 0 or null. Setters use preferences without a check, so initialize must
 * first succeed with a non-null context.
 */
public class UserConfig {
    /**
     * Static, so it is shared by every instance. It is set true only at the end of an initialize
     * call that had both a context and preferences.
     */
    public static boolean initialized = false;

    private static UserConfig instance;


    Context context = null;
    SharedPreferences preferences = null;

    // CUSTOMIZE the bread recipe parameters
    public static int weightStep = 25;
    public static int breadWeightOffset = 100;
    public static int maxDoughWeight = 1000;
    public static int minFlourWeight = 5;
    public static int fermentStep = 5;
    public static int fermentOffset = 0;
    public static int maxFermentPercent = 50;
    public static int hydrationOffset = 55;
    public static int hydrationStep = 5;
    /**
     * Computed once at class load: (90 - 55) / 5 = 7. Later changes to hydrationOffset or
     * hydrationStep do not update it.
     */
    public static int hydrationSteps = (90 - hydrationOffset) / hydrationStep;
    public static int yeastStep = 10;
    /**
     * Copies maxDoughWeight (1000) at class load and does not follow later changes.
     */
    public static int maxWeightStep = maxDoughWeight;
    public static int bakeOffset= 0;
    public static int saltOffset= 0;
    /**
     * Salt seekbar maximum: progress * saltStep + saltOffset, so 40 gives 4 %.
     */
    public static int saltSeekBarMax = 40;
    /**
     * Yeast seekbar offset: the yeast percent is progress * yeastPercentStep, with no offset.
     */
    public static int yeastOffset = 0;
    public static double ratioStep = 0.1;
    public static double saltStep = 0.1;
    /**
     * 3 / 0.1 evaluates to 30.0 as a double, so this is 30.
     */
    public static int timeSteps = (int) (3 / saltStep);
    public static double yeastPercentStep = 0.25;
    public static int foldCount = 1;
    public static int foldOffset= 0;
    /**
     * 5 / 0.25 = 20.
     */
    public static int yeastPercentSteps = (int) (5 / yeastPercentStep);
    public static double bakingTimeStep = 0.5;
    public static double baseHours = 1;
    /**
     * (24 - 1) / 0.5 = 46. The divisor is bakingTimeStep, so changing that step also changes this
     * count.
     */
    public static int hourSteps = (int) ((24 - baseHours) / bakingTimeStep);
    public static int maxTimeMinutes = 100;
    public static int maxTimeHours = 200;


    //  ********************************************************************************************
    // USER PREFERENCES CONSTANTS
    // ________________________________     List of user options and preferences constants
    // Sort by type : Boolean, Integer or String
    //
    // One array for each type of values :
    // 1 - Boolean value : key, current value, default value
    //
    public String boolKeys[] = {
            "B_PRO_VERSION",                        // PRO version purchased
            "B_OPTION_USE_FOOD_MIXER",              // Use food mixer for kneading dough
            "B_OPTION_USE_GRAMS",                   // Use grams for detailed ingredients
            "B_OPTION_FOLD_DOUGH",                  // Fold dough during bulk fermentation
            "B_OPTION_SHOWCASE_ACTIVE",
            "B_OPTION_USE_AUTOMATIC_TEMPERATURE",   // Use Temperature picker for recipe display
            "B_OPTION_USE_AUTOMATIC_PROOFING",      // Use Proofing picker for recipe display
            "B_OPTION_AUTOLYSIS",                   // Use Autolyse step in application
            "B_BATCH_MODE",                         // Use batch mode
            "B_OPTION_USE_FAHRENHEIT",              // Use Fahrenheit instead of Celsius
            "B_TRUE",                               // Dummy value
            "B_FALSE",                              // Dummy value
            "B_OPTION_USE_US",
            "B_OPTION_USE_OUNCES",                  // Use ounces instead of grams in recipe
            "B_OPTION_PREFERMENT_PERCENT_FLOUR",    // Preferment option : By % flour or $ flour in preferment
            "B_CUSTO_PARAMETER_SAVED"               // Customization settings saved
    };
    /**
     * Matches boolKeys by position (16 entries). For example, index 2, B_OPTION_USE_GRAMS,
     * defaults to true.
     */
    public boolean boolValues[] = new boolean[boolKeys.length];
    public boolean boolDefaults[] = {false, false, true, false, false, false, false,
            false, false, false, true, false, true, false, false, false};
    // 2 - Int value : key, current value, default value
    //
    public String intKeys[] = {
            "TEMPERATURE_UNIT",                             // Unit used to display temperature
            "WEIGHT_UNIT",                                  // Unit used to display weights and volumes
            "VOLUME_UNIT",                                  // Unit used to display weights and volumes
            "INT_BREAD_WEIGHT",                             // Bread weight in grams
            "INT_FLOUR_WEIGHT",                             // Flour weight in grams
            "INT_FLOUR1_PERCENT",                           // % of Flour 1 (Preferment flour)
            "INT_FLOUR2_PERCENT",                           // % of Flour 2 (Main Flour)
            "INT_FLOUR1_TYPE",                              // Flour 1 type (Preferment flour)
            "INT_FLOUR2_TYPE",                              // Flour 2 type (Main Flour)
            "INT_FLOUR1_WEIGHT",                            // Flour 1 weight in grams (Preferment flour)
            "INT_FLOUR2_WEIGHT",                            // Flour 2 weight in grams (Main Flour)
            "INT_DOUGH_WEIGHT",                             // Dough weight in grams
            "INT_YEAST_TYPE",                               // Yeast type
            "INT_HYDRATION_PERCENT",                        // Hydration in % of total flour
            "INT_FERMENT_WEIGHT",
            "INT_FERMENT_PERCENT",
            "INT_FERMENT_TYPE",
            "INT_FLOUR_ROUNDED_WEIGHT_TO_ADD",
            "INT_AMBIENT_TEMPERATURE",                      // Ambient temperature for adjusting times
            "INT_FERMENTATION_TEMPERATURE",                 // Fermentation temperature for adjusting times
            "INT_WATER_TEMPERATURE",                        // Water temperature for adjusting times
            "INT_WATER_WEIGHT_TO_ADD",                      // How many grams of water to add to reach final dough weight
            "INT_WATER_WEIGHT",
            "INT_DOUGH_TEMPERATURE",
            "INT_TIMING_DRIVER",                            // What is used to drive the times
            "INT_SAVED_AMBIENT_TEMPERATURE",
            "INT_PVL_PA_PI",
            "INT_TEMPERATURE_BASE",
            "INT_FOLDING_BULK_FERMENTATION",
            "INT_FERMENT_FLOUR",
            "INT_FERMENT_WATER",
            "INT_FERMENT_TEMPERATURE",
            "INT_BREAD_BATCH_NUMBER"
    };

    /**
     * 33 entries, matched to intKeys by position. For example, INT_FLOUR1_PERCENT 90 and
     * INT_FLOUR2_PERCENT 10 add up to 100, and INT_HYDRATION_PERCENT defaults to 66.
     */
    public int intValues[] = new int[intKeys.length];
    public int intDefaults[] = new int[]{0, 0, 0, 333, 444, 90, 10, 0, 1, 100, 100, 500, 0, 66, 90, 35, 0, 300, 25,
            21, 5, 120, 150, 23, 100, 25, 1, 65, 0, 30, 30, 25, 1};
    // * * * String value * * *
    //
    public String stringKeys[] = {
            "USERNAME",                                     // Username
            "S_SAVE_SLOT_1",
            "S_CHECK_WEIGHT",
            "S_COLLECT_BUGS",
            "S_BREAD_COMPUTATION_TIME",
            "S_SHARE_MSG_BREAD_RECIPE",
            "S_SHARE_MSG_INGREDIENTS_RECIPE",
            "S_SHARE_MSG_METHOD_RECIPE"
    };
    /**
     * Every slot stays null until initialize loads it.
     */
    public String stringValues[] = new String[stringKeys.length];
    public String stringDefaults[] = new String[]{"TED", "", "", "", "", "", "", ""};


    // Double User configuration
    //
    public String doubleKeys[] = {
            "D_YEAST_PERCENT",                              // Yeast % of total Dough weight
            "D_YEAST_WEIGHT",                               // Yeast weight in grams
            "D_YEAST_TYPE_RATIO",
            "D_SALT_WEIGHT",                                // Salt weight in grams
            "D_SALT_PERCENT",                               // Salt % of total Dough weight
            "D_FERMENT_HYDRATION_PERCENT",
            "D_TIMING_TOTAL_RECIPE",                        // Total recipe time
            "D_TIMING_MIX_INGREDIENT",                      // Mixing ingredient time for total recipe time
            "D_TIMING_WORK_DOUGH",                          // Working dough time for total recipe time
            "D_TIMING_BULK_FERMENTATION",                   // Bulk fermentation time for total recipe time
            "D_TIMING_REST",                                // Resting time for total recipe time
            "D_TIMING_SHAPE_DOUGH",                         // Shaping time for total recipe time
            "D_TIMING_FINAL_PROOF",                         // Final proofing time for total recipe time
            "D_FLIP_SCORE",                                 // Time when dough is flipped and scored
            "D_TIMING_COOK_OVEN",                           // Baking time for total recipe time
            "D_TIMING_AUTOLYSIS",
            "D_TIMING_COLD_FERMENTATION",
            "D_TIMING_BULK_FERMENTATION_FOLD",
            "D_FERMENT_YEAST_WEIGHT",
            "D_FERMENT_FERMENTATION_TIME"
    };

    public double doubleValues[] = new double[doubleKeys.length];
    /**
     * 20 entries, matched to doubleKeys by position. (1/4.) has a decimal point so it divides as
     * double, giving 0.25; 1/4 would be integer division and give 0.
     */
    public double doubleDefaults[] = new double[]{2, 2, 0.33, 6, 2, 0.5,
            4, (1/4.), 0.5, 1.5, (0.15), 0.25, 1.5, 0.1, 0.5, 0.5, 0.5, 0.2, 1.,3.};


    /* Returns the index of the specified user setting */
    public int indexOf(String settingname) {
        // Lists are searched bool, int, string, then double, ignoring case, and the first match
        // wins. The index belongs to the list that matched, but callers apply it to the array of
        // their own type. A key must therefore be used with the getter or setter of its own list.
        for (int i = 0; i < boolKeys.length; i++) {
            if (boolKeys[i].equalsIgnoreCase(settingname)) {
                return i;
            }
        }
        for (int i = 0; i < intKeys.length; i++) {
            if (intKeys[i].equalsIgnoreCase(settingname)) {
                return i;
            }
        }
        for (int i = 0; i < stringKeys.length; i++) {
            if (stringKeys[i].equalsIgnoreCase(settingname)) {
                return i;
            }
        }
        for (int i = 0; i < doubleKeys.length; i++) {
            if (doubleKeys[i].equalsIgnoreCase(settingname)) {
                return i;
            }
        }
        // A name found in no list gives 0, so it reads or writes the first slot of the typed
        // array.
        return 0;
    }

    /* Initialize user preferences */
    public void initialize(Context context) {

        this.context = context;
        // With a null context nothing is loaded, preferences stays null and initialized stays
        // false.
        if (null != context) {
            DebugLog.log("UserConf - initializeUserConf (launch)", 200);


            // It must be assigned before the loops below, because setInt and setDouble commit
            // through it.
            preferences = context.getSharedPreferences("bread_recipe_preferences", Context.MODE_PRIVATE);
            if (null == preferences) {
                return;
            }
            // boolean values, loaded from shared preferences
            for (int i = 0; i < boolKeys.length; i++) {
                if ((boolKeys[i] != null) && (boolKeys[i] != null)) {
                    // A key absent from storage falls back to its paired default.
                    boolValues[i] = preferences.getBoolean(boolKeys[i], boolDefaults[i]);
                } else {
                    boolValues[i] = true;
                }
            }

            // integer values, loaded from shared preferences
            for (int i = 0; i < intKeys.length; i++) {
                // A key absent from storage falls back to its paired default.
                if (intKeys[i] != null) {
                    intValues[i] = preferences.getInt(intKeys[i], intDefaults[i]);
                }
            }

            // string values, loaded from shared preferences
            for (int i = 0; i < stringKeys.length; i++) {
                if ((stringKeys[i] != null) && (stringDefaults[i] != null)) {
                    stringValues[i] = preferences.getString(stringKeys[i], stringDefaults[i]);
                } else {
                    stringValues[i] = "";
                }
            }

            // double values, loaded from shared preferences
            for (int i = 0; i < doubleKeys.length; i++) {
                if (doubleKeys[i] != null) {
                    // setDouble stores a float; a key absent from storage keeps its exact default.
                    doubleValues[i] = preferences.contains(doubleKeys[i]) ? preferences.getFloat(doubleKeys[i], 0) : doubleDefaults[i];
                }
            }
            DebugLog.log("UserConf - initializeUserConf (End)", 200);
            // Set last, so it is true only after every value has been loaded or reset.
            initialized = true;
        }
    }

    /*
     * Sets a double setting and saves it to the shared preferences.
     */
    public void setDouble(String key, double value) {
        // Identify index for specified setting name
        doubleValues[indexOf(key)] = value;

        // Each setter commits on its own. commit writes synchronously on the calling thread.
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as a float, so the persisted copy keeps about 7 significant digits, while
        // doubleValues keeps the full double.
        editor.putFloat(key, (float) value);
        editor.commit();
    }

    public void setInt(String key, int value) {
        // Identify index for specified setting name
        intValues[indexOf(key)] = value;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setString(String key, String value) {
        // Identify index for specified setting name
        stringValues[indexOf(key)] = value;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setBoolean(String key, boolean value) {
        // Identify index for specified setting name
        boolValues[indexOf(key)] = value;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key) {

        return boolValues[indexOf(key)];
    }

    public int getInt(String key) {

        return intValues[indexOf(key)];
    }

    public String getString(String key) {
        return stringValues[indexOf(key)];
    }


    public double getDouble(String key) {
        return doubleValues[indexOf(key)];
    }


    /**
     * Created on first call. The new instance holds no values until initialize is called on it.
     */
    public static UserConfig getInstance() {
        if (instance == null) {
            instance = new UserConfig();
        }
        return instance;
    }
}
