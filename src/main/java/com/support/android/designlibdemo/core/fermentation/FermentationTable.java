package com.support.android.designlibdemo.core.fermentation;

import android.app.Application;
import android.content.Context;

import com.tost.gilles.frenchbreadrecipemaker.R;

import java.util.Arrays;
import java.util.HashSet;

////////////////////////////////////////////////////////////////////////////////
/**
 * Load and parse Base Fermentation Table
 * Perform bi-linear interpolation to search fermentation time
 */


public class FermentationTable extends Application {

    /**
     * Filled only by loadTables. These statics are shared by all instances and stay null until
     * loadTables has run, so interpolate fails if it is called first.
     */
    static Double[] sampleTimes;
    static Double[] sampleTemps;
    /**
     * One row per table entry. The column is picked with the COLUMN_ constants below, so the
     * resource must list the four factors in the order high, mid, low, cold.
     */
    static Double[][] factors = null;

    static int COLUMN_HIGH = 0;
    static int COLUMN_MID  = 1;
    static int COLUMN_LOW  = 2;
    static int COLUMN_COLD = 3;

    /**
     * Each new instance reparses the resource and replaces the shared arrays.
     */
    public FermentationTable(Context context)
    {
        loadTables(context);
    }


    // *****************************************************************************************************************
    /**
     * Interpolation based on temperature and time to find fermentation time adjustment factor
    */
    public static Double interpolate(Context context, Double time, Double temp, int ambientTemp) {

        // Remove Duplicates in samples times and sort
        Double[] uniqueTimes =((new HashSet<>(Arrays.asList(sampleTimes))).toArray(new Double[0]));
        // The table repeats each time once per temperature, so duplicates are dropped. HashSet
        // order is undefined, which is why the sort follows.
        Arrays.sort(uniqueTimes);

        // The walk starts at the middle and moves one index at a time toward time. With a single
        // distinct time the loop never runs and low = high = 0.
        int bot = uniqueTimes.length - 1, idx = bot / 2, low = 0, high = 0, temp_low = 0, temp_high = 0;

        // Find the closest time in sample times in fermentation table
        while (idx >= 0 && idx < bot) {
            if (Math.abs(time - uniqueTimes[idx]) <= 0.00001) {
                low = high = idx;
                idx = bot + 1;
            } else if (time > uniqueTimes[idx] && time < uniqueTimes[idx + 1]) {
                    high = idx + 1;
                    low = idx;
                    idx = bot + 1;
            } else if (time > uniqueTimes[bot]) {
                // set time to the highest bound
                low = bot;
                high = bot;
                idx = bot + 1;
            } else if (time < uniqueTimes[0]) {
                // set time to the lowest bound
                low = high = 0;
                idx = bot + 1;
            } else if (time > uniqueTimes[idx]) {
                // Each step sets low and high to the new index. If time equals the largest sample,
                // reaching bot this way ends the loop already clamped there.
                idx++;
                low = high = idx;
            } else if (time < uniqueTimes[idx]) {
                idx--;
                low = high = idx;
            }

        }

        // Remove Duplicates and sort temperatures
        Double[] uniqueTemps =((new HashSet<>(Arrays.asList(sampleTemps))).toArray(new Double[0]));
        Arrays.sort(uniqueTemps);

        // Find the closest temperature in fermentation table
        bot = uniqueTemps.length - 1;
        idx = bot / 2;
        while ((idx >= 0) && (idx < bot)) {
            if (Math.abs(temp - uniqueTemps[idx]) <= 0.00001) {
                temp_low = temp_high = idx;
                idx = bot + 1;
            } else if ((temp > uniqueTemps[idx]) && (temp < uniqueTemps[idx + 1])) {
                temp_high = idx + 1;
                temp_low = idx;
                idx = bot + 1;
            } else if (temp >= uniqueTemps[bot]) {
                // set temperature to the highest bound
                temp_low = bot;
                temp_high = bot;
                idx = bot + 1;
            } else if (temp <= uniqueTemps[0]) {
                // set temperature to the lowest bound
                temp_low = temp_high = 0;
                idx = bot + 1;
            } else if (temp > uniqueTemps[idx]) {
                // Unlike the time walk, a step here leaves temp_low and temp_high alone. Equality
                // with either end is caught by the >= and <= bounds above.
                idx++;
            } else if (temp < uniqueTemps[idx]) {
                idx--;
            }
        }


        int x0, x1, y0, y1;
        int column, column2;
        int nbFermentationTemp = uniqueTemps.length;

        // Calculate Table bounds
        y0 = low * nbFermentationTemp + temp_low;
        // The flat index is timeIndex * distinctTemps + tempIndex. This holds only if every time
        // is listed with every temperature, sorted by time and then temperature. For example, 3
        // temperatures with low = 2 and temp_low = 1 gives row 7.
        x0 = low * nbFermentationTemp + temp_high;
        y1 = high * nbFermentationTemp + temp_low;
        x1 = high * nbFermentationTemp + temp_high;

        // Select the interpolation factors based on current most lines close to sensor temperature
        Double r1, r2, result;
        // Picks one or two factor columns. 5 or less uses cold only, 6-15 cold and low, 16 low,
        // 17-20 low and mid, 21 mid, 22-24 mid and high, and 25 or more high only.
        if (ambientTemp <= 5)       { column = COLUMN_COLD;   column2 = COLUMN_COLD; }
        else if (ambientTemp < 25)  {
            if (ambientTemp == 21)  { column = COLUMN_MID;    column2 = COLUMN_MID; }
            else if (ambientTemp == 16 ) { column = COLUMN_LOW;    column2 = COLUMN_LOW; }
            else if ((ambientTemp < 25) && (ambientTemp > 21)) { column = COLUMN_MID; column2 = COLUMN_HIGH; }
            else if ((ambientTemp < 21) && (ambientTemp > 16)) { column = COLUMN_LOW; column2 = COLUMN_MID; }
            else if ((ambientTemp < 16) && (ambientTemp > 5))  { column = COLUMN_COLD; column2 = COLUMN_LOW; }
            else { column = column2 = 0;}
        }
        else                          { column = COLUMN_HIGH;   column2 = COLUMN_HIGH; }

        // Where time or temp lies between its two samples, 0 at the lower one and 1 at the upper
        // one; 0 when both bounds are the same sample.
        double tempWeight = (temp_high == temp_low) ? 0 : (temp - uniqueTemps[temp_low]) / (uniqueTemps[temp_high] - uniqueTemps[temp_low]);
        double timeWeight = (high == low) ? 0 : (time - uniqueTimes[low]) / (uniqueTimes[high] - uniqueTimes[low]);

        r1 = factors[y0][column] + (factors[x0][column] - factors[y0][column]) * tempWeight;
        r2 = factors[y1][column] + (factors[x1][column] - factors[y1][column]) * tempWeight;

        // Bi-linear interpolation of fermentation factor
        result = r1 + (r2 - r1) * timeWeight;

        // Interpolation between 2 lines closest to sensor temperature
        r1 = factors[y0][column2] + (factors[x0][column2] - factors[y0][column2]) * tempWeight;
        r2 = factors[y1][column2] + (factors[x1][column2] - factors[y1][column2]) * tempWeight;
        Double result2 = r1 + (r2 - r1) * timeWeight;

        // result is adjusted based on distance in temperature range from the two
        String[] temps = context.getResources().getStringArray(R.array.list_of_fermentation_temperature_interpolation_table);
        Double delta = 0.0;
        // When column == column2, the single-column result is returned unchanged.
        if (column != column2) {
            // Linear blend on temperature between the two columns. With column temperatures 21 and
            // 25 and ambientTemp 23, the result lands halfway between result and result2.
            delta = (result - result2)/(Integer.parseInt(temps[column]) - Integer.parseInt(temps[column2]));
            result = result2 + ((ambientTemp - Integer.parseInt(temps[column2]))*delta);
        }
        return result;
    }


    // *****************************************************************************************************************
    /**
     * Read Fermentation Table data
     */
    public static void loadTables(Context context)
    {
        // Read Fermentation Factors from Xml
        String[] baseFermentTable = context.getResources().getStringArray(R.array.list_of_fermentation_times);

        sampleTimes = new Double[baseFermentTable.length];
        sampleTemps = new Double[baseFermentTable.length];

        factors = new Double[baseFermentTable.length][4];
        for (int i = 0; i < baseFermentTable.length; i++)
        {
            // Each entry needs at least six comma-separated numbers: time, temperature, then four
            // factors. Fewer fields or non-numeric text throw here.
            sampleTimes[i] = Double.parseDouble(baseFermentTable[i].split(",")[0].trim());
            sampleTemps[i] = Double.parseDouble(baseFermentTable[i].split(",")[1].trim());
            factors[i][0] = Double.parseDouble(baseFermentTable[i].split(",")[2].trim());
            factors[i][1] = Double.parseDouble(baseFermentTable[i].split(",")[3].trim());
            factors[i][2] = Double.parseDouble(baseFermentTable[i].split(",")[4].trim());
            factors[i][3] = Double.parseDouble(baseFermentTable[i].split(",")[5].trim());
        }
    }

    // *****************************************************************************************************************
    /**
     * On Create App
     */
    @Override
    public void onCreate() {
        super.onCreate();

    }
}
