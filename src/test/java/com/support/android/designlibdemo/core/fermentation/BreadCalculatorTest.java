/*
 * Checks the dough calculator through the values it writes into the shared UserConfig singleton:
 * each test sets input keys, calls computeRecipe with a mode number or computeTimings, and reads
 * weights, temperatures and times back from the same keys. setUp resets the app, initializes the
 * config on the application context, loads the first record of the initial recipe list, then
 * overrides preferment hydration and yeast type ratio, so every test starts from one default
 * dough. Within a test, later steps build on the state earlier ones left, as when one compute
 * mode's result feeds the next.
 */
package com.support.android.designlibdemo.core.fermentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.support.android.designlibdemo.BreadActivity;
import com.support.android.designlibdemo.RunningApp;
import com.support.android.designlibdemo.settings.UserConfig;
import com.tost.gilles.frenchbreadrecipemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BreadCalculatorTest {

    Context context;
    UserConfig config;

    @Before
    public void setUp() throws Exception {
        RunningApp.reset();
        context = RuntimeEnvironment.getApplication();
        config = UserConfig.getInstance();
        config.initialize(context);
        // the default dough: 800 g of bread, 66 % water, 20 % sourdough starter at 100 % water
        BreadCalculator.loadBreadParameters(context.getResources().getStringArray(R.array.list_of_bread_ingredients_init), 0, 0, 0, context, null);
        // Both overrides come after loading, so whatever the loaded record set for these keys is
        // replaced.
        config.setDouble("D_FERMENT_HYDRATION_PERCENT", 1.0);
        config.setDouble("D_YEAST_TYPE_RATIO", 1.0);
    }

    /**
     * Stage times that must be positive for every recipe; cold fermentation is left out because it
     * is positive only when the fermentation temperature is 16 or lower.
     */
    private static final String[] STAGES = {"D_TIMING_MIX_INGREDIENT", "D_TIMING_WORK_DOUGH", "D_TIMING_BULK_FERMENTATION",
            "D_TIMING_SHAPE_DOUGH", "D_TIMING_FINAL_PROOF", "D_FLIP_SCORE", "D_TIMING_COOK_OVEN"};

    @Test
    public void everyRecipeOfTheListsGivesPlausibleWeightsAndPositiveStageTimes() {
        int[] lists = {R.array.list_of_bread_ingredients, R.array.list_of_bread_ingredients_init, R.array.list_of_custo_bread_parameters};
        for (int list : lists) {
            String[] records = context.getResources().getStringArray(list);
            for (int i = 0; i < records.length; i++) {
                // Every record of each of the three lists is loaded in turn, with its index i
                // passed in all three index arguments.
                BreadCalculator.loadBreadParameters(records, i, i, i, context, null);
                // Each message is the record string, so a failure names the recipe that broke the
                // rule.
                assertTrue(records[i], config.getInt("INT_FERMENT_TYPE") >= 0);
                BreadCalculator.computeRecipe(100, context, null);
                BreadCalculator.computeTimings(context);
                int bread = config.getInt("INT_BREAD_WEIGHT");
                // Dough is always bread times 1.25, rounded: 800 g of bread gives 1000 g of dough.
                assertEquals(records[i], Math.round(bread * 1.25), config.getInt("INT_DOUGH_WEIGHT"));
                assertTrue(records[i], config.getInt("INT_FLOUR_WEIGHT") > bread / 2);
                assertTrue(records[i], config.getInt("INT_WATER_WEIGHT_TO_ADD") > 0);
                assertTrue(records[i], config.getDouble("D_SALT_WEIGHT") > 0);
                for (String stage : STAGES) {
                    assertTrue(records[i] + " " + stage, config.getDouble(stage) > 0);
                }
                boolean cold = config.getInt("INT_FERMENTATION_TEMPERATURE") <= 16;
                assertEquals(records[i], cold, config.getDouble("D_TIMING_COLD_FERMENTATION") > 0);
                // The total time must fall strictly between 2 and 30 hours.
                assertTrue(records[i], config.getDouble("D_TIMING_TOTAL_RECIPE") > 2 && config.getDouble("D_TIMING_TOTAL_RECIPE") < 30);
            }
        }
    }

    @Test
    public void eachComputeModeStartsFromItsOwnWeight() {
        BreadCalculator.computeRecipe(100, context, null);
        // Mode 100 starts from the bread weight: 800 g of bread gives 1000 g of dough and 602 g of
        // flour.
        assertEquals(1000, config.getInt("INT_DOUGH_WEIGHT"));
        assertEquals(602, config.getInt("INT_FLOUR_WEIGHT"));
        // 547.6 g of flour to add, rounded to the 25 g step
        assertEquals(550, config.getInt("INT_FLOUR_ROUNDED_WEIGHT_TO_ADD"));
        assertEquals(109, config.getInt("INT_FERMENT_WEIGHT"));

        // Mode 600 starts from the flour to add: 500 g to add gives 550 g of flour in all and 730
        // g of bread.
        config.setInt("INT_FLOUR_ROUNDED_WEIGHT_TO_ADD", 500);
        BreadCalculator.computeRecipe(600, context, null);
        assertEquals(550, config.getInt("INT_FLOUR_WEIGHT"));
        assertEquals(730, config.getInt("INT_BREAD_WEIGHT"));

        // Mode 700 starts from the dough weight: 1250 g divided by 1.25 is 1000 g of bread.
        config.setInt("INT_DOUGH_WEIGHT", 1250);
        BreadCalculator.computeRecipe(700, context, null);
        assertEquals(1000, config.getInt("INT_BREAD_WEIGHT"));
        assertEquals(753, config.getInt("INT_FLOUR_WEIGHT"));
        // 753 g less the preferment's flour, split as in mode 100: 684.5 g to add
        assertEquals(675, config.getInt("INT_FLOUR_ROUNDED_WEIGHT_TO_ADD"));

        // mode 0 is mode 100
        BreadCalculator.computeRecipe(0, context, null);
        // 1250 g is the 1000 g of bread left by mode 700 times 1.25, so mode 0 also works from the
        // bread weight.
        assertEquals(1250, config.getInt("INT_DOUGH_WEIGHT"));
    }

    @Test
    public void anUnknownModeZeroesEveryWeight() {
        // 500 matches no mode, so the weights come out zero and the check string records a zero
        // water percentage.
        BreadCalculator.computeRecipe(500, context, null);
        assertEquals(0, config.getInt("INT_DOUGH_WEIGHT"));
        assertEquals(0, config.getInt("INT_FLOUR_WEIGHT"));
        assertTrue(config.getString("S_CHECK_WEIGHT"), config.getString("S_CHECK_WEIGHT").contains("PercentWater = 0"));
    }

    @Test
    public void fermentationTimeIsInterpolatedBetweenTheTableSamples() {
        // no preferment at 21 °C: the mid column, 6 h at 1 % yeast and 4 h at 2 %
        config.setInt("INT_FERMENT_PERCENT", 0);
        config.setInt("INT_FERMENTATION_TEMPERATURE", 21);
        config.setDouble("D_YEAST_PERCENT", 1.25);
        BreadCalculator.computeTimings(context);
        // a quarter of the way from 6 h to 4 h is 5.5 h, of which the final proof takes 60 %
        assertEquals(0.6 * 5.5, config.getDouble("D_TIMING_FINAL_PROOF"), 1e-9);
    }

    @Test
    public void poundsAreLabelled() {
        // With WEIGHT_UNIT set to 3 before formatting, the result must carry the " lb" label at
        // its end.
        config.setInt("WEIGHT_UNIT", 3);
        String bread = com.support.android.designlibdemo.core.units.UnitsHelper.formatWeightFromSI(1000, 8, 0);
        assertTrue(bread, bread.endsWith(" lb"));
    }

    @Test
    public void prefermentAsPercentOfTotalFlour() {
        config.setBoolean("B_OPTION_PREFERMENT_PERCENT_FLOUR", true);
        BreadCalculator.computeRecipe(100, context, null);
        // 80 % of 602.4 g is left to add, the preferment holds 20 % of it and as much water
        assertEquals(475, config.getInt("INT_FLOUR_ROUNDED_WEIGHT_TO_ADD"));
        // The 240 g is the 120 g of preferment flour plus as much water, the 100 % hydration set
        // in setUp.
        assertEquals(240, config.getInt("INT_FERMENT_WEIGHT"));
        assertEquals(120, config.getInt("INT_FERMENT_FLOUR"));
        // the dough weight splits the flour the same way
        BreadCalculator.computeRecipe(700, context, null);
        // Mode 700 recomputes from the dough weight mode 100 just stored and arrives at the same
        // 475 g.
        assertEquals(475, config.getInt("INT_FLOUR_ROUNDED_WEIGHT_TO_ADD"));
    }

    @Test
    public void poolishAndOldDoughFollowTheirOwnRules() {
        // type 2, the poolish: its water is a share of the dough water and it brings its own yeast
        config.setInt("INT_FERMENT_TYPE", 2);
        BreadCalculator.computeRecipe(100, context, null);
        // The preferment water is 20 % of the 397 g of dough water, 79 g, and at 100 % hydration
        // its flour matches it; 397 less 79 leaves 318 g to add.
        assertEquals(397, config.getInt("INT_WATER_WEIGHT"));
        assertEquals(79, config.getInt("INT_FERMENT_WATER"));
        assertEquals(79, config.getInt("INT_FERMENT_FLOUR"));
        assertEquals(318, config.getInt("INT_WATER_WEIGHT_TO_ADD"));
        assertEquals(79 * 40 / 3.0 / 1000, config.getDouble("D_FERMENT_YEAST_WEIGHT"), 1e-9);
        // 159 g is 79 g of water, 79 g of flour and about 1.05 g of yeast, rounded.
        assertEquals(159, config.getInt("INT_FERMENT_WEIGHT"));
        // 602.4 g of flour less the preferment's 79 g is 523.4 g, which rounds to 525 g on the 25
        // g step.
        assertEquals(525, config.getInt("INT_FLOUR_ROUNDED_WEIGHT_TO_ADD"));

        // type 4, the old dough: as wet as the dough and counted as flour, all the water is added
        config.setInt("INT_FERMENT_TYPE", 4);
        BreadCalculator.computeRecipe(100, context, null);
        assertEquals(0, config.getInt("INT_FERMENT_WATER"));
        assertEquals(config.getInt("INT_WATER_WEIGHT"), config.getInt("INT_WATER_WEIGHT_TO_ADD"));
        // With no water of its own, the old dough's whole weight is counted as its flour.
        assertEquals(config.getInt("INT_FERMENT_FLOUR"), config.getInt("INT_FERMENT_WEIGHT"));
    }

    /**
     * Sets preferment percent, total hours and fermentation temperature, runs mode 100 and returns
     * the dough temperature it chose; the keys stay set for later calls.
     */
    private int doughTemperature(int prefermentPercent, double totalHours, int fermentationTemperature) {
        config.setInt("INT_FERMENT_PERCENT", prefermentPercent);
        config.setDouble("D_TIMING_TOTAL_RECIPE", totalHours);
        config.setInt("INT_FERMENTATION_TEMPERATURE", fermentationTemperature);
        BreadCalculator.computeRecipe(100, context, null);
        return config.getInt("INT_DOUGH_TEMPERATURE");
    }

    @Test
    public void doughAndWaterTemperatureRules() {
        // 25 °C with a 20 % preferment over 5 h at 21 °C; one degree less without preferment; a 12
        // h run gives 21 at 5 °C and 22 at 16 °C; 7 h at 21 °C gives 23.
        assertEquals(25, doughTemperature(20, 5, 21));
        assertEquals(24, doughTemperature(0, 5, 21));
        assertEquals(21, doughTemperature(20, 12, 5));
        assertEquals(22, doughTemperature(20, 12, 16));
        assertEquals(23, doughTemperature(20, 7, 21));
        // four times the dough temperature, less the room twice, the ferment and the mixer's heat
        config.setInt("INT_AMBIENT_TEMPERATURE", 20);
        config.setInt("INT_FERMENT_TEMPERATURE", 24);
        assertEquals(25, doughTemperature(20, 5, 21));
        // 4 × 25 − 20 − 20 − 24 gives 36 °C of water.
        assertEquals(25 * 4 - 20 - 20 - 24, config.getInt("INT_WATER_TEMPERATURE"));
        config.setBoolean("B_OPTION_USE_FOOD_MIXER", true);
        config.setDouble("D_TIMING_WORK_DOUGH", 0.2);
        doughTemperature(20, 5, 21);
        // With the mixer on and 0.2 h of work, the water is 6 °C cooler, 30 °C.
        assertEquals(36 - 6, config.getInt("INT_WATER_TEMPERATURE"));

        // once the user fixes the dough temperature it is kept
        BreadActivity.manualDoughTemperature = true;
        config.setInt("INT_DOUGH_TEMPERATURE", 27);
        // With 0 % preferment over 12 h at 5 °C the hand-set 27 °C is returned unchanged.
        assertEquals(27, doughTemperature(0, 12, 5));
    }
}
