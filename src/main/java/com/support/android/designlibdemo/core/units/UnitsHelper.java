/*
 * Turns gram amounts and Celsius temperatures into the user's chosen display units and back, and
 * builds display strings and picker tick lists for them. Each conversion, format and suffix choice
 * rereads WEIGHT_UNIT or B_OPTION_USE_FAHRENHEIT from UserConfig on every call, so a settings
 * change takes effect at the next call. Weights flow from grams through toWeightUnitValue, which
 * picks a factor per unit and ingredient type. Grams and ounces are then formatted with a
 * DecimalFormat pattern and other codes with toMixedFraction, and a unit suffix is appended.
 * toSIWeight divides by the same factors to return to grams. The class also formats durations
 * given in fractional hours, and toMixedFraction leaves shared state in lastFractionRemainder.
 */
package com.support.android.designlibdemo.core.units;

import android.content.ContextWrapper;

import com.support.android.designlibdemo.BreadActivity;
import com.support.android.designlibdemo.settings.UserConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// WEIGHT_UNIT codes: 0 grams, 1 ounces, 2 cups and spoons, 3 pounds
// ingredient unit types follow INGREDIENT_NAMES: 0 flour, 1 water, 2 fresh yeast, 3 active dry yeast,
// 4 instant dry yeast, 5 ferment, 6 salt, 7 dough, 8 bread
public class UnitsHelper extends ContextWrapper {
    private static UnitsHelper instance;

    /**
     * The switches below test hard-coded integer types rather than looking names up here, so
     * inserting or reordering entries would shift those codes out of step with these names.
     */
    public static final String[] INGREDIENT_NAMES = {
            "FLOUR",
            "WATER",
            "FRESH_YEAST",
            "ACTIVE_DRY_YEAST",
            "INSTANT_DRY_YEAST",
            "FERMENT",
            "SALT",
            "DOUGH",
            "BREAD",
    };

    /**
     * Every suffix except grams starts with a space, so a gram value prints as "250g" while an
     * ounce value prints as "17.6 oz".
     */
    public static String GRAM_SUFFIX = "g";
    public static String OUNCE_SUFFIX = " oz";
    public static String POUND_SUFFIX = " lb";
    public static String CUP_SUFFIX = " cup";
    public static String TABLESPOON_SUFFIX = " tbsp";
    public static String TEASPOON_SUFFIX = " tsp";

    /**
     * Multiplying grams by these gives ounces or pounds, e.g. 100 g × GRAMS_TO_OUNCES ≈ 3.527 oz;
     * toSIWeight divides by the same constants to get back to grams.
     */
    public static double GRAMS_TO_OUNCES = 0.03527399072294044;
    public static double GRAMS_TO_POUNDS = 0.0022046244201837776;

    /**
     * In cup-and-spoon mode toWeightUnitValue multiplies grams by the factor picked for the
     * ingredient and toSIWeight divides by it, e.g. 254 g flour × 1/127 = 2 cups and 2 ÷ (1/127) =
     * 254 g, so changing a factor here changes both directions together.
     */
    public static double FLOUR_CUP_FACTOR = 1.0 / 127.0;
    public static double OUNCE_PER_TSP_FACTOR = 1.0 / 8.5;
    public static double WATER_CUP_FACTOR = 1.0 / 240.0;
    public static double ONE_FIFTH_FACTOR = 1.0 / 5.0;
    public static double ONE_FIFTEENTH_FACTOR = 1.0 / 15.0;
    public static double ACTIVE_DRY_YEAST_FACTOR = 0.3184713375796178;
    public static double TSP_TO_GRAM_FACTOR = 0.10604453870625663;
    public static double INSTANT_YEAST_FACTOR = 0.35335689045936397;
    public static double OUNCE_TO_TBSP_FACTOR = 1.0 / 8.5;
    public static double FRESH_YEAST_FACTOR = 0.35335689045936397;
    public static double CUP_TO_OUNCE_FACTOR = 1.0 / 8.5;
    public static double SALT_FACTOR = 0.1644195988161789;
    public static double ONE_EIGHTEENTH_FACTOR = 0.054824561403508776;

    public static String CELSIUS_SYMBOL = "°C";  // °C
    public static String FAHRENHEIT_SYMBOL = "°F";  // °F
    /**
     * Fahrenheit = Celsius × 9/5 + 32; toDisplayTemperature applies this and toCelsius inverts it,
     * e.g. 25 °C → 77 °F → 25 °C.
     */
    public static double FAHRENHEIT_SCALE = 9.0 / 5.0;
    public static double FAHRENHEIT_OFFSET = 32.0;

    /**
     * General display patterns: "0" rounds to a whole number, while "###.#" keeps at most one
     * decimal and drops a trailing zero, so 17.64 prints "17.6" and 17.0 prints "17".
     */
    public static String GRAM_FORMAT = "0";
    public static String OUNCE_FORMAT = "###.#";
    public static String POUND_FORMAT = "###.#";
    public static String CUP_FORMAT = "0.0";
    public static String TABLESPOON_FORMAT = "0";
    public static String TEASPOON_FORMAT = "0";
    public static String CELSIUS_FORMAT = "0";
    public static String FAHRENHEIT_FORMAT = "0";

    /**
     * Ingredient-line patterns chosen by getIngredientFormatPattern keep one more decimal than the
     * general ones, e.g. 12.5 g prints "12.5" here but "12" under "0", since DecimalFormat rounds
     * half to even by default.
     */
    public static String GRAM_INGREDIENT_FORMAT = "0.0";
    public static String OUNCE_INGREDIENT_FORMAT = "###.##";
    public static String POUND_INGREDIENT_FORMAT = "###.#";
    public static String CUP_INGREDIENT_FORMAT = "0.0";
    public static String TABLESPOON_INGREDIENT_FORMAT = "0.0";
    public static String TEASPOON_INGREDIENT_FORMAT = "0.0";
    public static String CELSIUS_TEMP_FORMAT = "0.0";
    public static String FAHRENHEIT_TEMP_FORMAT = "0.0";


    /**
     * Tick values for picker wheels; each _EXTENDED list is returned instead of its base list when
     * a zero tick is wanted. Only the gram pair differs, by a trailing 0.0; the Fahrenheit, pound
     * and cup pairs hold the same values, so hasZeroTick does not change their result.
     */
    static Double GRAM_STEPS[] = {1000.0, 900.0, 800.0, 700.0, 600.0, 500.0, 400.0, 300.0, 200.0, 100.0};
    static Double GRAM_STEPS_EXTENDED[] = {1000.0, 900.0, 800.0, 700.0, 600.0, 500.0, 400.0, 300.0, 200.0, 100.0, 0.0};
    static Double GRAM_FRACTION_STEPS[] = {0.0, 10.0, 20.0, 30.0, 40.0, 50.0, 60.0, 70.0, 80.0, 90.0};
    static Double FAHRENHEIT_STEPS[] = {32.0, 30.0, 28.0, 24.0, 20.0, 16.0, 12.0, 10.0, 8.0, 6.0, 4.0, 0.0}; // with extra 0 tick
    static Double FAHRENHEIT_STEPS_EXTENDED[] = {32.0, 30.0, 28.0, 24.0, 20.0, 16.0, 12.0, 10.0, 8.0, 6.0, 4.0, 0.0}; // with extra 0 tick
    static Double OUNCE_STEPS[] = {0.0, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 2.0, 3.0};
    static Double POUND_STEPS[] = {2.0, 1.8, 1.6, 1.4, 1.2, 1.0, 0.0}; // with extra 0 tick
    static Double POUND_STEPS_EXTENDED[] = {2.0, 1.8, 1.6, 1.4, 1.2, 1.0, 0.0}; // with extra 0 tick
    static Double POUND_FRACTION_STEPS[] = {0.0, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9};
    static Double CUP_STEPS[] = {3.0, 2.0, 1.0, 0.0};
    static Double CUP_STEPS_EXTENDED[] = {3.0, 2.0, 1.0, 0.0}; // with extra 0 tick
    static Double CUP_FRACTION_STEPS[] = {0.0, 0.125, 0.25, 1.0/3.0, 0.5, 2.0/3.0, 0.750};
    static Double TABLESPOON_STEPS[] = {3.0, 2.0, 1.0, 0.0};
    static Double TEASPOON_STEPS[] = {3.0, 2.0, 1.0, 0.0};
    static Double TEASPOON_FRACTION_STEPS[] = {0.0, 0.125, 0.25, 1.0/3.0, 0.5, 2.0/3.0, 0.750};
    /**
     * Paired index for index with FRACTION_LABELS, so both arrays must keep the same length and
     * order; the first four entries are whole numbers labelled as digits and the rest use fraction
     * glyphs.
     */
    static Double INGREDIENT_FRACTION_STEPS[] = {1.0, 3.0, 2.0, 0.0, 0.125, 0.25, 1.0/3.0, 0.5, 2.0/3.0, 0.750};
    static String FRACTION_LABELS[] = {"1", "3", "2", "0", "⅛", "¼", "⅓", "½", "⅔", "¾"};

    /**
     * Tens and ones wheels for temperatures: the Fahrenheit tens wheel runs from 100 down to 10,
     * the Celsius one from 30 down to 0.
     */
    static Double FAHRENHEIT_TENS_STEPS[] = {100.0, 90.0, 80.0, 70.0, 60.0, 50.0, 40.0, 30.0, 20.0, 10.0};
    static Double FAHRENHEIT_DIGIT_STEPS[] = {0.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0};
    static Double CELSIUS_HALF_STEPS[] = {30.0, 20.0, 10.0, 0.0};
    static Double CELSIUS_DIGIT_STEPS[] = {0.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0};

    /**
     * Hour ticks step by 2 from 24 down to 14 and by 1 below that; minutes come in quarter hours.
     */
    static Double HOUR_STEPS[] = {24.0, 22.0, 20.0, 18.0, 16.0, 14.0, 13.0, 12.0, 11.0, 10.0, 9.0, 8.0, 7.0, 6.0, 5.0, 4.0, 3.0, 2.0, 1.0};
    static Double MINUTE_QUARTER_STEPS[] = {0.0, 15.0, 30.0, 45.0};

    /**
     * The plain and _ALT arrays hold the same values but are separate objects, returned by
     * getDefaultSteps and getIngredientSteps, so writing into one method's array does not affect
     * the other method's.
     */
    static Double DOUGH_TEMP_STEPS[] = {40.0, 30.0, 20.0, 10.0, 0.0};
    static Double TEMP_DIGIT_STEPS[] = {0.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0};

    static Double DOUGH_TEMP_STEPS_ALT[] = {40.0, 30.0, 20.0, 10.0, 0.0};
    static Double TEMP_DIGIT_STEPS_ALT[] = {0.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0};

    /**
     * Candidate fractional parts for toMixedFraction, ordered largest first and paired index for
     * index with FRACTION_GLYPHS; the final 0.0 with an empty glyph lets a fractional part near
     * zero collapse to the whole number alone.
     */
    static Double FRACTION_VALUES[] = {0.750, 2.0/3.0, 0.5, 1.0/3.0, 0.25, 0.125, 0.0};
    static String FRACTION_GLYPHS[] = {"¾", "⅔", "½", "⅓", "¼", "⅛", ""};
    /**
     * Distance between the input's fractional part and the value toMixedFraction settled on; each
     * call overwrites it, so it only describes the most recent conversion.
     */
    public static double lastFractionRemainder = 0;



    // maps an ingredient unit type to a unit code
    public static int toUnitCode(int ingredientUnitType)
    {
        int unitCode = 0;

        // Only types 0, 1 and 2 map to codes 2, 3 and 4; every other type, negative ones included,
        // falls through to 0.
        switch (ingredientUnitType)
        {
            case 0:
                unitCode = 2;
                break;
            case 1:
                unitCode = 3;
                break;
            case 2:
                unitCode = 4;
                break;
            default:
                unitCode = 0;
                break;
        }

        return unitCode;
    }


    // return UnitValue with amount (double) and label (String) as a mixed number
    // e.g. "1", "2 ¾", "¾"
    public static UnitValue toMixedFraction(double measurement)
    {
        UnitValue fVal = new UnitValue();

        double measurementRemainder;
        // The loop index into tryDoubles is later used to fetch the matching glyph from tryLabels,
        // so both lists must stay aligned.
        ArrayList<Double> tryDoubles = new ArrayList<>(Arrays.asList(FRACTION_VALUES));
        ArrayList<String> tryLabels = new ArrayList<>(Arrays.asList(FRACTION_GLYPHS));

        double useFraction = 0.0;
        int useFractionIndex = -1;
        double lowestRemainder = 100.0;
        int iteration = 0;

        // Math.floor rounds toward negative infinity, so for non-negative input intPart is the
        // whole part.
        int intPart = (int)Math.floor(measurement);

        // Above 1 the search starts with the distance up to the next whole number as the bar to
        // beat: 2.8 has remainder 0.8 and bar 0.2, which ¾ beats at 0.05, giving "2 ¾"; 2.95 has
        // bar 0.05 that no fraction beats, so a later branch rounds up to "3".
        if(measurement > 1.0)
        {
            measurementRemainder = measurement - intPart;
            lowestRemainder = intPart + 1 - measurement;
        }
        else if (measurement == 1.0)
        {

            // Exactly 1 needs no search: the loop is skipped because intPart equals the
            // measurement, and the label becomes "1".
            measurementRemainder = 0.0;
            lowestRemainder = 0;
        }
        else if (measurement < 1.0)
        {
            // Below 1 the whole part is forced to 0, so 0.3 searches with remainder 0.3 and bar
            // 0.7, picks ⅓ at a distance of about 0.033, and is labelled "⅓" with no leading
            // digit.
            measurementRemainder = measurement;
            lowestRemainder =  intPart + 1 - measurement;
            intPart = 0;
        }
        else
        {
            // Reached only for NaN, since every other double meets one of the three comparisons
            // above.
            measurementRemainder = 0.0;
            lowestRemainder =  100.0;
        }

        // Whole inputs such as 3.0 skip the search and keep an empty fraction label, giving "3".
        if(intPart != measurement) {

            for (Double fraction : tryDoubles)
            {
                double distance = Math.abs(measurementRemainder - fraction);

                // Strict < keeps the earlier, larger fraction on a tie, e.g. a remainder of 0.0625
                // stays ⅛ rather than dropping to 0.
                if(distance < lowestRemainder)
                {
                    useFractionIndex = iteration;
                    useFraction = fraction;
                    lowestRemainder = distance;
                }

                iteration++;
            }
        }


        String fractionLabel = "";

        // The 0.0 candidate has an empty glyph, so 2.05 picks that last index and still shows just
        // "2"; an index of -1 means no candidate beat the bar.
        if(useFractionIndex >= 0)
        {
            fractionLabel = tryLabels.get(useFractionIndex);
        }
        else if(intPart == measurement)
        {
            fractionLabel = "";
        }
        else {
            // round up
            intPart++;
            // Only reached when the value is closer to the next whole number than to any fraction,
            // e.g. 2.95 becomes 3.
            fractionLabel = "";
        }


        String intLabel = "";
        // Labels combine as "⅓" for a pure fraction, as "2" when the glyph is empty (and as "0"
        // for tiny values such as 0.02), and as "2 ¾" with a separating space otherwise.
        if(intPart == 0 && !fractionLabel.equals(""))
        {
            intLabel = "";
        }
        else if(fractionLabel.equals(""))
        {
            intLabel = Integer.toString(intPart);
        }
        else
        {
            intLabel = Integer.toString(intPart) + " ";
        }


        lastFractionRemainder = lowestRemainder;
        // The amount is the rounded value that is shown, not the input: 2.8 yields 2.75 and 2.95
        // yields 3.0.
        fVal.amount = intPart * 1.00 + useFraction;

        fVal.label = intLabel + fractionLabel;


        return fVal;
    }


    /**
     * Scales a gram amount into the current WEIGHT_UNIT and returns it with that unit's suffix,
     * e.g. 500 g of flour in cup mode gives 500 × 1/127 ≈ 3.94 with " cup".
     */
    public static UnitValue toWeightUnitValue(double measurement, int ingredientUnitType)
    {

        UnitValue wVal = new UnitValue();
        double conversionFactor = 1.0;
        String conversionSuffix = "";

        // Codes other than 0 to 3 match no branch, so the gram amount passes through unchanged
        // with an empty label.
        int weightUnitCode = UserConfig.getInstance().getInt("WEIGHT_UNIT");


        if(weightUnitCode == 0)
        {
            // no conversion
            conversionSuffix = GRAM_SUFFIX;
        }
        else if (weightUnitCode == 1)
        {
            conversionFactor =  GRAMS_TO_OUNCES;
            conversionSuffix = OUNCE_SUFFIX;
        }
        else if (weightUnitCode == 3)
        {
            conversionFactor =  GRAMS_TO_POUNDS ;
            conversionSuffix = POUND_SUFFIX;
        }
        else if(weightUnitCode == 2)
        {
            // Cup mode picks per ingredient: flour and water in cups, yeasts and salt in
            // teaspoons, ferment, dough and bread in pounds; any other type keeps grams with no
            // suffix.
            switch(ingredientUnitType)
            {
                case 0:
                    // cups
                    conversionFactor = FLOUR_CUP_FACTOR;
                    conversionSuffix = CUP_SUFFIX;
                    break;
                case 1:
                    // cups
                    conversionFactor = WATER_CUP_FACTOR;
                    conversionSuffix = CUP_SUFFIX;
                    break;
                case 2:
                    // grams to tsp
                    conversionFactor = FRESH_YEAST_FACTOR ;
                    conversionSuffix = TEASPOON_SUFFIX;
                    break;
                case 3:
                    // grams to tsp
                    conversionFactor = ACTIVE_DRY_YEAST_FACTOR;
                    conversionSuffix = TEASPOON_SUFFIX;
                    break;
                case 4:
                    // grams to tsp
                    conversionFactor = INSTANT_YEAST_FACTOR;
                    conversionSuffix = TEASPOON_SUFFIX;
                    break;
                case 6:
                    // grams to tsp
                    conversionFactor = SALT_FACTOR;
                    conversionSuffix = TEASPOON_SUFFIX;
                    break;
                case 5:
                case 7:
                case 8:
                    // pounds
                    conversionFactor =  GRAMS_TO_POUNDS ;
                    conversionSuffix = POUND_SUFFIX;
                    break;
                default:
                    // no conversion and no suffix
                    break;
            }
        }

        wVal.setAmount(measurement * conversionFactor);
        wVal.setLabel(conversionSuffix);

        return wVal;
    }


    /**
     * Builds an ingredient line from grams at the general display precision: ingredientDisplayType
     * 0 shows a single batch, 1 scales by INT_BREAD_BATCH_NUMBER, and 2 or more also appends the
     * count, as in " (x3)".
     */
    public static String formatWeightFromSI(double measurement, int ingredientUnitType, int ingredientDisplayType)
    {
        String ingredientDisplay = "";
        String conversionSuffix = "";


        if(ingredientDisplayType >= 1) {

            int breadBatchNumber = UserConfig.getInstance().getInt("INT_BREAD_BATCH_NUMBER");
            // Only a display type of exactly 2 returns an empty string when the batch count is 1
            // or less.
            if(breadBatchNumber <= 1 && ingredientDisplayType == 2)
            {
                return "";
            }

            // Scaling happens before any unit conversion, e.g. 250 g with 2 batches becomes 500 g.
            measurement = measurement * breadBatchNumber;

            if(ingredientDisplayType >= 2)
            {
                conversionSuffix = " (x" + breadBatchNumber + ")";
            }
            else
            {
                conversionSuffix = "";
            }
        }

        int weightUnitCode = UserConfig.getInstance().getInt("WEIGHT_UNIT");

        // Grams and ounces go through DecimalFormat: 500 g prints "500g (x2)" for type 2, while in
        // ounces 500 × 0.03527 ≈ 17.64 prints "17.6 oz (x2)" under "###.#".
        if(weightUnitCode == 0 || weightUnitCode == 1) {
            try {
                DecimalFormat KGFormat = new DecimalFormat(getFormatPattern("weight"));
                String measurementString = KGFormat.format(toWeightUnitValue(measurement, ingredientUnitType).amount);
                ingredientDisplay = measurementString + getUnitSuffix("weight", ingredientUnitType) + conversionSuffix;
            } catch (Exception e) {
                // On any exception the scaled gram value is printed unformatted, and a marker
                // naming this branch is stored under S_COLLECT_BUGS.
                ingredientDisplay = measurement + getUnitSuffix("weight", ingredientUnitType) + conversionSuffix;
                UserConfig.getInstance().setString("S_COLLECT_BUGS", "UnitsHelper -> getWeightDisplayFromSI - GR/OZ");
            }
        }
        else
        {
            // for POUNDS, CUPS, TSP, TBSP using FRACTIONS
            UnitValue wVal = toWeightUnitValue(measurement, ingredientUnitType);

            List<Double> testFractions = Arrays.asList(INGREDIENT_FRACTION_STEPS);

            try {
                ingredientDisplay = toMixedFraction(wVal.amount).label + getUnitSuffix("weight", ingredientUnitType) + conversionSuffix;
            } catch (Exception e) {
                ingredientDisplay = measurement + getUnitSuffix("weight", ingredientUnitType) + conversionSuffix;
                UserConfig.getInstance().setString("S_COLLECT_BUGS", "UnitsHelper -> getWeightDisplayFromSI - USA" );
            }

        }
        return ingredientDisplay;
    }


    /**
     * Returns the DecimalFormat pattern for "weight" or "temperature"; pounds (code 3), other
     * weight codes and any other name get an empty pattern.
     */
    public static String getFormatPattern(String patternName)
    {
        String useFormat = "";

        if(patternName == "weight")
        {
            int weightUnitCode = UserConfig.getInstance().getInt("WEIGHT_UNIT");

            if(weightUnitCode == 0)
            {
                useFormat = GRAM_FORMAT;
            }
            else if(weightUnitCode == 1)
            {
                useFormat = OUNCE_FORMAT;
            }
            else if(weightUnitCode == 2)
            {
                // cups
                useFormat = CUP_FORMAT;
            }
        }
        else if (patternName == "temperature")
        {
            // temperature
            boolean useFahrenheit = UserConfig.getInstance().getBoolean("B_OPTION_USE_FAHRENHEIT");

            if(useFahrenheit)
            {
                // fahrenheit
                useFormat = FAHRENHEIT_FORMAT;
            }
            else
            {
                useFormat = CELSIUS_FORMAT;
            }
        }

        return useFormat;
    }


    /**
     * Must pick the same suffix as toWeightUnitValue for each code and ingredient type, because
     * the format methods append this suffix to an amount converted there; a case added to one
     * switch needs the same case in the other.
     */
    public static String getUnitSuffix(String patternName, int ingredientUnitType)
    {
        String useSuffix = "";


        if(patternName == "weight")
        {
            int weightUnitCode = UserConfig.getInstance().getInt("WEIGHT_UNIT");

            if(weightUnitCode == 0)
            {
                // no conversion
                useSuffix = GRAM_SUFFIX;
            }
            else if (weightUnitCode == 1)
            {
                useSuffix = OUNCE_SUFFIX;
            }
            else if (weightUnitCode == 3)
            {
                useSuffix = POUND_SUFFIX;
            }
            else if(weightUnitCode == 2) {
                // An ingredient type with no case leaves the suffix empty, matching the no-suffix
                // default in toWeightUnitValue.
                switch (ingredientUnitType) {
                    case 0:
                        // cups
                        useSuffix = CUP_SUFFIX;
                        break;
                    case 1:
                        // cups
                        useSuffix = CUP_SUFFIX;
                        break;
                    case 2:
                        // grams to tsp
                        useSuffix = TEASPOON_SUFFIX;
                        break;
                    case 3:
                        // grams to tsp
                        useSuffix = TEASPOON_SUFFIX;
                        break;
                    case 4:
                        // grams to tsp
                        useSuffix = TEASPOON_SUFFIX;
                        break;
                    case 6:
                        useSuffix = TEASPOON_SUFFIX;
                        break;
                    case 5:
                    case 7:
                        // pounds
                        useSuffix = POUND_SUFFIX;
                        break;
                    case 8:
                        // pounds
                        useSuffix = POUND_SUFFIX;
                        break;
                }
            }
        }
        else if (patternName == "temperature")
        {

            boolean useFahrenheit = UserConfig.getInstance().getBoolean("B_OPTION_USE_FAHRENHEIT");

            if(useFahrenheit)
            {
                // fahrenheit
                useSuffix = FAHRENHEIT_SYMBOL;
            }
            else
            {
                useSuffix = CELSIUS_SYMBOL;
            }
        }

        return useSuffix;
    }


    public static Double[] getTemperatureSteps(Boolean isTensDigit)
    {
        // The GRAM_STEPS start value is always replaced by one of the branches below; a null
        // isTensDigit throws NullPointerException when it is unboxed.
        Double[] wheelTickValues = GRAM_STEPS;

        boolean useFahrenheit = UserConfig.getInstance().getBoolean("B_OPTION_USE_FAHRENHEIT");

        if(useFahrenheit)
        {
            if(isTensDigit)
            {
                wheelTickValues = FAHRENHEIT_TENS_STEPS;
            }
            else
            {
                wheelTickValues = FAHRENHEIT_DIGIT_STEPS;
            }
        }
        else
        {
            if(isTensDigit) {
                wheelTickValues = CELSIUS_HALF_STEPS;
            }
            else
            {
                wheelTickValues = CELSIUS_DIGIT_STEPS;
            }

        }

        return wheelTickValues;
    }



    // returns null for an unknown weight unit
    public static Double[] getWeightSteps(boolean isWholeNumber, boolean hasZeroTick, int ingredientUnitType)
    {
        // The returned arrays are the shared static ones, not copies, so a caller that writes into
        // one changes it for every later call; an unknown weight code leaves this null.
        Double[] wheelTickValues = null;

        // These gram defaults are read only in cup mode, where the switch replaces them per
        // ingredient type and keeps them for types without a case.
        Double[] unitWholeSteps = GRAM_STEPS;
        Double[] unitFractionSteps = GRAM_FRACTION_STEPS;
        Double[] unitWholeStepsExtended = GRAM_STEPS_EXTENDED;


        int weightUnitCode = UserConfig.getInstance().getInt("WEIGHT_UNIT");

        // For grams, isWholeNumber picks the hundreds wheel (1000 down to 100, plus 0 when
        // hasZeroTick), and false picks the tens wheel from 0 to 90.
        if(weightUnitCode == 0)
        {
            if(isWholeNumber)
            {
                if(hasZeroTick)
                {
                    wheelTickValues = GRAM_STEPS_EXTENDED;
                }
                else
                {
                    wheelTickValues = GRAM_STEPS;
                }
            }
            else
            {
                wheelTickValues = GRAM_FRACTION_STEPS;
            }
        }
        else if (weightUnitCode == 1)
        {
            if(isWholeNumber)
            {
                if(hasZeroTick)
                {
                    wheelTickValues = FAHRENHEIT_STEPS_EXTENDED;
                }
                else
                {
                    wheelTickValues = FAHRENHEIT_STEPS;
                }
            }
            else
            {
                wheelTickValues = OUNCE_STEPS;
            }
        }
        else if(weightUnitCode == 3)
        {
            if(isWholeNumber)
            {
                if(hasZeroTick)
                {
                    wheelTickValues = POUND_STEPS_EXTENDED;
                }
                else
                {
                    wheelTickValues = POUND_STEPS;
                }
            }
            else
            {
                wheelTickValues = POUND_FRACTION_STEPS;
            }
        }
        else if(weightUnitCode == 2)
        {

            switch (ingredientUnitType)
            {
                case 0:
                case 1:
                    unitFractionSteps = TEASPOON_FRACTION_STEPS;
                    unitWholeStepsExtended = TEASPOON_STEPS;
                    unitWholeSteps = TEASPOON_STEPS;
                    break;
                case 2:
                case 3:
                case 4:
                case 6:
                    unitFractionSteps = CUP_FRACTION_STEPS;
                    unitWholeStepsExtended = CUP_STEPS_EXTENDED;
                    unitWholeSteps = CUP_STEPS;
                    break;
                case 5:
                case 7:
                    unitFractionSteps = POUND_FRACTION_STEPS;
                    unitWholeStepsExtended = POUND_STEPS_EXTENDED;
                    unitWholeSteps = POUND_STEPS;
                    break;
                case 8:
                    unitFractionSteps = POUND_FRACTION_STEPS;
                    unitWholeStepsExtended = POUND_STEPS_EXTENDED;
                    unitWholeSteps = POUND_STEPS;
                    break;
                // Ingredient types without a case fall back to the gram lists.
                default:
                    unitFractionSteps = GRAM_FRACTION_STEPS;
                    unitWholeStepsExtended = GRAM_STEPS_EXTENDED;
                    unitWholeSteps = GRAM_STEPS;
                    break;
            }

            if(isWholeNumber)
            {
                if(hasZeroTick)
                {
                    wheelTickValues = unitWholeStepsExtended;
                }
                else
                {
                    wheelTickValues = unitWholeSteps;
                }
            }
            else
            {
                wheelTickValues = unitFractionSteps;
            }
        }

        return wheelTickValues;

    }


    // convert from INGREDIENT UNIT Type to SI
    public static double toSIWeight(double value, int ingredientUnitType)
    {
        // Inverse of toWeightUnitValue, dividing by the same factor, e.g. 2 cups of flour ÷
        // (1/127) = 254 g; grams (code 0) and any unrecognised code return the value unchanged.
        double SIvalue = value;

        double rate = 1.0;

        int weightUnitCode = UserConfig.getInstance().getInt("WEIGHT_UNIT");


        if(weightUnitCode == 1)
        {
            rate = GRAMS_TO_OUNCES;
            SIvalue = value / rate;
        }
        else if(weightUnitCode == 3)
        {
            rate = GRAMS_TO_POUNDS;
            SIvalue = value / rate;
        }
        else if(weightUnitCode == 2)
        {
            // In cup mode a type with no case keeps rate 1.0, so the value comes back unchanged,
            // matching the no-conversion default in toWeightUnitValue.
            switch(ingredientUnitType)
            {
                case 0:
                    // cups
                    rate = FLOUR_CUP_FACTOR;
                    break;
                case 1:
                    // cups
                    rate = WATER_CUP_FACTOR;
                    break;
                case 2:
                    // grams to tsp
                    rate = FRESH_YEAST_FACTOR;
                    break;
                case 3:
                    // grams to tsp
                    rate = ACTIVE_DRY_YEAST_FACTOR;
                    break;
                case 4:
                    // grams to tsp
                    rate = INSTANT_YEAST_FACTOR;
                    break;
                case 6:
                    // grams to tsp
                    rate = SALT_FACTOR;
                    break;
                case 5:
                case 7:
                case 8:
                    // pounds
                    rate = GRAMS_TO_POUNDS ;
                    break;
            }

            SIvalue = value / rate;
        }


    return SIvalue;
    }


    // convert a displayed temperature to Celsius
    public static UnitValue toCelsius(double value)
    {
        // The result is always Celsius, so both branches label it °C, e.g. 212 °F gives (212 − 32)
        // ÷ 1.8 = 100.
        UnitValue wVal = new UnitValue();
        double amount = value;

        boolean useFahrenheit = UserConfig.getInstance().getBoolean("B_OPTION_USE_FAHRENHEIT");

        String label = CELSIUS_SYMBOL;

        if(useFahrenheit) {
            amount = (value -FAHRENHEIT_OFFSET)/ FAHRENHEIT_SCALE;
            wVal.setAmount(amount);
            label = CELSIUS_SYMBOL;
        }
        else
        {
            wVal.setAmount(value);
            label = CELSIUS_SYMBOL;
        }

        wVal.setLabel(label);

        return wVal;
    }


    /**
     * Same batch scaling and unit branching as formatWeightFromSI, but with the finer ingredient
     * patterns and no S_COLLECT_BUGS record, e.g. 12.5 g of salt in grams prints "12.5g" here
     * instead of "12g".
     */
    public static String formatIngredientWeight(double measurement, int ingredientUnitType, int ingredientDisplayType)
    {
        String ingredientDisplay = "";
        String conversionSuffix = "";


        if(ingredientDisplayType >= 1) {

            int breadBatchNumber = UserConfig.getInstance().getInt("INT_BREAD_BATCH_NUMBER");
            if(breadBatchNumber <= 1 && ingredientDisplayType == 2)
            {
                return "";
            }

            measurement = measurement * breadBatchNumber;

            if(ingredientDisplayType >= 2)
            {
                conversionSuffix = " (x" + breadBatchNumber + ")";
            }
            else
            {
                conversionSuffix = "";
            }
        }

        int weightUnitCode = UserConfig.getInstance().getInt("WEIGHT_UNIT");

        if(weightUnitCode == 0 || weightUnitCode == 1) {
            try {
                DecimalFormat KGFormat = new DecimalFormat(getIngredientFormatPattern("weight"));
                String measurementString = KGFormat.format(toWeightUnitValue(measurement, ingredientUnitType).amount);
                ingredientDisplay = measurementString + getUnitSuffix("weight", ingredientUnitType)  + conversionSuffix;
            } catch (Exception e) {
                // A formatting failure falls back to the scaled gram amount with the unit suffix.
                ingredientDisplay = measurement + getUnitSuffix("weight", ingredientUnitType)  + conversionSuffix;
            }
        }
        else
        {
            // The fraction path has no try block, so any exception here reaches the caller.
            UnitValue wVal = toWeightUnitValue(measurement, ingredientUnitType);

            ingredientDisplay = toMixedFraction(wVal.amount).label + getUnitSuffix("weight", ingredientUnitType)  + conversionSuffix;
        }

        return ingredientDisplay;
    }





    /**
     * Same choices as getFormatPattern with one more decimal, e.g. "###.##" for ounces; pounds and
     * other codes or names get an empty pattern.
     */
    public static String getIngredientFormatPattern(String patternName)
    {
        String useFormat = "";

        if(patternName == "weight")
        {
            int weightUnitCode = UserConfig.getInstance().getInt("WEIGHT_UNIT");

            if(weightUnitCode == 0)
            {
                useFormat = GRAM_INGREDIENT_FORMAT;
            }
            else if(weightUnitCode == 1)
            {
                useFormat = OUNCE_INGREDIENT_FORMAT;
            }
            else if(weightUnitCode == 2)
            {
                // cups
                useFormat = CUP_INGREDIENT_FORMAT;
            }
        }
        else if (patternName == "temperature")
        {
            // temperature
            boolean useFahrenheit = UserConfig.getInstance().getBoolean("B_OPTION_USE_FAHRENHEIT");

            if(useFahrenheit)
            {
                // fahrenheit
                useFormat = FAHRENHEIT_TEMP_FORMAT;
            }
            else
            {
                useFormat = CELSIUS_TEMP_FORMAT;
            }
        }

        return useFormat;
    }


    public static Double[] getIngredientSteps(Boolean isTensDigit)
    {
        // Ignores the unit settings: the result is the 40-to-0 tens wheel or the 0-to-9 ones wheel
        // from the _ALT arrays.
        Double[] wheelTickValues = GRAM_STEPS;


        if(isTensDigit) {
            wheelTickValues = DOUGH_TEMP_STEPS_ALT;
        }
        else
        {
            wheelTickValues = TEMP_DIGIT_STEPS_ALT;
        }
        return wheelTickValues;
    }


    // convert from Celsius to Fahrenheit or Celsius (same)
    public static UnitValue toDisplayTemperature(double value)
    {
        // Takes Celsius and returns Fahrenheit when B_OPTION_USE_FAHRENHEIT is set, e.g. 25 × 9/5
        // + 32 = 77 with label °F; otherwise the value passes through with °C.
        UnitValue wVal = new UnitValue();
        double amount = value;

        boolean useFahrenheit = UserConfig.getInstance().getBoolean("B_OPTION_USE_FAHRENHEIT");

        String label = CELSIUS_SYMBOL;

        if(useFahrenheit) {
            amount = value * FAHRENHEIT_SCALE + FAHRENHEIT_OFFSET;
            wVal.setAmount(amount);
            label = FAHRENHEIT_SYMBOL;
        }
        else
        {
            wVal.setAmount(value);
            label = CELSIUS_SYMBOL;
        }

        wVal.setLabel(label);

        return wVal;
    }


    /**
     * Chooses a suffix without regard to ingredient: cup mode shows " cup" for everything, and
     * pounds (code 3) or unknown codes give an empty suffix.
     */
    public static String getDefaultUnitSuffix(String patternName)
    {
        String useSuffix = "";


        if(patternName == "weight")
        {
            int weightUnitCode = UserConfig.getInstance().getInt("WEIGHT_UNIT");

            if(weightUnitCode == 0)
            {
                // no conversion
                useSuffix = GRAM_SUFFIX;
            }
            else if (weightUnitCode == 1)
            {
                useSuffix = OUNCE_SUFFIX;
            }
            else if(weightUnitCode == 2)
            {
                // cups
                useSuffix = CUP_SUFFIX;
            }
        }
        else if (patternName == "temperature")
        {

            boolean useFahrenheit = UserConfig.getInstance().getBoolean("B_OPTION_USE_FAHRENHEIT");

            if(useFahrenheit)
            {
                // fahrenheit
                useSuffix = FAHRENHEIT_SYMBOL;
            }
            else
            {
                useSuffix = CELSIUS_SYMBOL;
            }
        }

        return useSuffix;
    }


    public static Double[] getDefaultSteps(Boolean isTensDigit)
    {
        // Same wheels as getIngredientSteps, but backed by the non-_ALT arrays.
        Double[] wheelTickValues = GRAM_STEPS;


        if(isTensDigit) {
            wheelTickValues = DOUGH_TEMP_STEPS;
        }
        else
        {
            wheelTickValues = TEMP_DIGIT_STEPS;
        }

    return wheelTickValues;
    }



    /**
     * Formats a value already in the display unit, applying no conversion or batch scaling, e.g.
     * 250 with grams selected prints "250g".
     */
    public static String formatWeightDisplay(double measurement, int ingredientUnitType)
    {
        String ingredientDisplay = "";

        int weightUnitCode = UserConfig.getInstance().getInt("WEIGHT_UNIT");

        if(weightUnitCode == 0 || weightUnitCode == 1) {
            try {
                DecimalFormat KGFormat = new DecimalFormat(getFormatPattern("weight"));
                String measurementString = KGFormat.format(measurement);
                ingredientDisplay = measurementString + getDefaultUnitSuffix("weight");
            } catch (Exception e) {
                ingredientDisplay = measurement + getDefaultUnitSuffix("weight");
                UserConfig.getInstance().setString("S_COLLECT_BUGS", "UnitsHelper -> getWeightDisplay - with Ingredient");
            }
        }
        else
        {
            List<Double> testFractions = Arrays.asList(INGREDIENT_FRACTION_STEPS);

                // Other codes try DecimalFormat first with the ingredient-specific suffix, e.g.
                // 1.5 of flour in cup mode prints "1.5 cup" under "0.0"; the mixed-fraction label
                // is used only if that throws.
                try {
                    DecimalFormat KGFormat = new DecimalFormat(getFormatPattern("weight"));
                    ingredientDisplay = KGFormat.format(measurement) + getUnitSuffix("weight", ingredientUnitType);
                } catch (Exception e) {
                    ingredientDisplay = toMixedFraction(measurement).label + getUnitSuffix("weight", ingredientUnitType);
                    UserConfig.getInstance().setString("S_COLLECT_BUGS", "UnitsHelper -> getWeightDisplay - GR/OZ");
                }

        }


        return ingredientDisplay;
    }



    public static String formatTemperature(double measurement)
    {
        // Formats a temperature already in the display unit, e.g. 24.6 prints "25°C" under pattern
        // "0"; on failure the unformatted double is shown.
        String ingredientDisplay = "";

        try {
            DecimalFormat CELSIUSFormat = new DecimalFormat(getFormatPattern("temperature"));
            String measurementString = CELSIUSFormat.format(measurement);
            ingredientDisplay = measurementString + getDefaultUnitSuffix("temperature");
        } catch (Exception e) {
            ingredientDisplay = measurement + getDefaultUnitSuffix("temperature");
        }


        return ingredientDisplay;
    }

    // whole part only, truncated toward zero
    public static String formatWholeNumber(double value)
    {
        // Values beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE, and NaN gives "0",
        // following Java's double-to-int cast.
        return Integer.toString((int) value);
    }

    /**
     * Takes Celsius, converts it through toDisplayTemperature, then formats it, e.g. 20 °C with
     * Fahrenheit on prints "68°F"; the fallback prints the unconverted Celsius value with the
     * display suffix.
     */
    public static String formatTemperatureConverted(double measurement)
    {
        String ingredientDisplay = "";

        try {
            DecimalFormat CELSIUSFormat = new DecimalFormat(getFormatPattern("temperature"));
            String measurementString = CELSIUSFormat.format(toDisplayTemperature(measurement).amount);
            ingredientDisplay = measurementString + getDefaultUnitSuffix("temperature");
        } catch (Exception e) {
            ingredientDisplay = measurement + getDefaultUnitSuffix("temperature");
        }

        return ingredientDisplay;
    }


    /**
     * Splits fractional hours into whole hours and minutes, e.g. 2.5 gives " 2 <hours label> 30"
     * and 0.25 gives "15 min"; the hour label comes from BreadActivity's static fields and is the
     * singular one below 2 hours.
     */
    public static String formatDurationLocalized(double valueHours) {

        int hours = (int) Math.floor(valueHours);
        // Minutes are the fractional part times 60, rounded to the nearest minute, e.g. 2.26 gives
        // round(15.6) = 16.
        int minutes = (int) Math.round((valueHours-Math.floor(valueHours))*60.0);
        // Minutes that round up to 60 are held at 59 instead of carrying, so 1.995 shows 1 hour
        // 59.
        if(minutes >= 59){
            minutes = 59;
        }

        String HourString = BreadActivity.unitHoursLabel;
        if(hours < 2)
        {
            HourString = BreadActivity.unitHourLabel;
        }

        // Below one hour only minutes print, with a literal "min" rather than a label from
        // BreadActivity.
        if (hours >= 1) {

            if(minutes == 0){
                return String.format("%2d " + HourString, hours);
            }
            else
            {
                return String.format("%2d " + HourString + " %2d", hours, minutes);
            }
        } else {
            return String.format("%2d min", minutes);
        }
    }


    // hours and minutes as 2 different numbers
    public static String formatDurationHours(double valueHours) {

        int hours = (int) Math.floor(valueHours);
        int minutes = (int) Math.round((valueHours-Math.floor(valueHours))*60.0);
        if(minutes >= 59){
            minutes = 59;
        }

        String HourString = BreadActivity.unitHoursLabel;
        if(hours < 2)
        {
            HourString = BreadActivity.unitHourLabel;

        }

        if (hours >= 1) {

            if(minutes == 0){
                return String.format("%2d " + HourString, hours);
            }
            else
            {
                return String.format("%2d " + HourString + " %2d", hours, minutes);
            }
        } else {
            return String.format("%2d min", minutes);
        }
    }



    /**
     * Zero-padded hours:minutes from fractional hours, e.g. 1.5 gives "01:30" and 0.75 gives
     * "00:45"; any value under one hour, negatives included, prints 00 for the hours.
     */
    public static String formatClockMinutes(double valueHours) {
        int hours = (int) Math.floor(valueHours);
        int minutes = (int) Math.round((valueHours-Math.floor(valueHours))*60.0);
        // 1.995 rounds to 60 minutes, carried into the hours: "02:00"
        if (minutes == 60) { hours++; minutes = 0; }

        if(hours >= 1) {
            return String.format("%02d:%02d", hours, minutes);
        }
        else
        {
            return String.format("00:%02d", minutes);
        }

    }

    /**
     * Minutes are floored and seconds truncated rather than rounded, so neither can reach 60 and
     * no carry is needed, e.g. 2.25 gives "02:15:00".
     */
    public static String formatClockSeconds(double valueHours) {
        int hours = (int) Math.floor(valueHours);
        int minutes = (int) Math.floor((valueHours-(hours*1.0))*60.0);
        int seconds = (int) (((valueHours - (Math.floor(valueHours))) *60.0 - minutes) *60.0);

        if(hours >= 1) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        else
        {
            return String.format("00:%02d:%02d", minutes, seconds);
        }


    }


    /**
     * Passes a null base Context to ContextWrapper; every method in the class is static, so none
     * relies on the wrapped Context.
     */
    protected UnitsHelper() {
        super(null);
    }
}
