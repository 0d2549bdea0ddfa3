/*
 * Turns stored bread settings into ingredient weights, water and dough temperatures and phase
 * durations, and loads saved bread presets into those settings. Each method reads its inputs from
 * the UserConfig singleton and writes its results back there, so that store is the state they
 * share with each other and with the screens. loadBreadParameters fills the inputs and sets
 * BreadFragment.computeMode to 100. computeRecipe rebuilds the weights from the stored value that
 * its mode picks. computeTimings splits an interpolated fermentation time into phases.
 * computeRecipe reads D_TIMING_TOTAL_RECIPE, which in this class only computeTimings writes, so
 * its automatic dough temperature uses the timings stored by the last computeTimings call.
 */
package com.support.android.designlibdemo.core.fermentation;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.support.android.designlibdemo.BreadActivity;
import com.support.android.designlibdemo.BreadFragment;
import com.support.android.designlibdemo.MethodFragment;
import com.support.android.designlibdemo.settings.UserConfig;
import com.support.android.designlibdemo.widgets.DebugDialogFragment;
import com.support.android.designlibdemo.widgets.SnackbarHelper;
import com.tost.gilles.frenchbreadrecipemaker.R;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds only static helpers besides an onCreate that defers to the superclass, so every method can
 * be called without an instance.
 */
public class BreadCalculator extends Application {

    /**
     * Static and volatile because the Timer thread started in computeRecipe sets it back to true
     * while UI calls read and clear it; while it is false, further not-enough-yeast warnings are
     * dropped.
     */
    public static volatile boolean canShowWarning = true;

    @Override
    public void onCreate(){
        super.onCreate();
    }

    /**
     * nMode picks the stored value the recipe is rebuilt from: 0 or 100 uses INT_BREAD_WEIGHT,
     * 600 uses INT_FLOUR_ROUNDED_WEIGHT_TO_ADD, 700 uses INT_DOUGH_WEIGHT; any other value zeroes
     * every weight.
     */
    public static void computeRecipe(int nMode, Context context, View view){
        double dDoughWeight;
        double dFlourWeight, dFlourWeightToAdd;
        double dFlourFermentWeight;
        double dSaltWeight, dYeastWeight;
        int nWaterWeightToAdd;
        int nDoughTemperature;

        // Start of the elapsed time that is appended to S_BREAD_COMPUTATION_TIME at the end when
        // debug mode is on.
        long start_time = System.currentTimeMillis();

        // Every input is read from the store before any result is written, so writing
        // INT_BREAD_WEIGHT at the end does not affect this call, only the next one.
        int nBreadWeight = UserConfig.getInstance().getInt("INT_BREAD_WEIGHT");
        int nHydrationPercent = UserConfig.getInstance().getInt("INT_HYDRATION_PERCENT");
        int nFermentType = UserConfig.getInstance().getInt("INT_FERMENT_TYPE");
        int nFermentPercent = UserConfig.getInstance().getInt("INT_FERMENT_PERCENT");
        double dFermentHydrationPercent = UserConfig.getInstance().getDouble("D_FERMENT_HYDRATION_PERCENT");
        int nFlourWeight = UserConfig.getInstance().getInt("INT_FLOUR_WEIGHT");
        int nFlourRoundedWeightToAdd = UserConfig.getInstance().getInt("INT_FLOUR_ROUNDED_WEIGHT_TO_ADD");
        int nDoughWeight = UserConfig.getInstance().getInt("INT_DOUGH_WEIGHT");
        double dYeastTypeRatio = UserConfig.getInstance().getDouble("D_YEAST_TYPE_RATIO");
        double dYeastPercent = UserConfig.getInstance().getDouble("D_YEAST_PERCENT");
        double dSaltPercent = UserConfig.getInstance().getDouble("D_SALT_PERCENT");
        double dTimingTotalRecipe = UserConfig.getInstance().getDouble("D_TIMING_TOTAL_RECIPE");
        int nFermentationTemperature = UserConfig.getInstance().getInt("INT_FERMENTATION_TEMPERATURE");
        double dFermentFermentationTime = UserConfig.getInstance().getDouble("D_FERMENT_FERMENTATION_TIME");
        int nFermentTemperature = UserConfig.getInstance().getInt("INT_FERMENT_TEMPERATURE");

        int nAmbientTemperature = UserConfig.getInstance().getInt("INT_AMBIENT_TEMPERATURE");

        Boolean bUseFoodMixer = UserConfig.getInstance().getBoolean("B_OPTION_USE_FOOD_MIXER");
        double dTimingWorkDough = UserConfig.getInstance().getDouble("D_TIMING_WORK_DOUGH");
        Boolean bPrefermentPercentOfFlour = UserConfig.getInstance().getBoolean("B_OPTION_PREFERMENT_PERCENT_FLOUR");

        // A null context is only logged here; the warning further down calls
        // context.getResources(), so a caller that can hit the low-yeast case must pass a real
        // context.
        if (context==null) {
            System.out.println("mContext = null !!!!");
        }


        // CALCULATE PREFERMENT PART OF ADDITIONAL RECIPE ACCORDING TO TYPE OF FERMENT SELECTED

        if (nFermentType == 4) {
            // Ferment type 4 takes the dough's own hydration as the ferment hydration, as a
            // fraction: 66 % becomes 0.66.
            dFermentHydrationPercent = (double) nHydrationPercent/100.0;
        }

        // ferment type 2 keeps its own percent, every other type uses it as the preferment percent
        int nPrefermentPercent;
        if (nFermentType == 2) {
            nPrefermentPercent = 0;
        }
        else {
            nPrefermentPercent = nFermentPercent;
            nFermentPercent = 0;
        }

        // With no preferment there is no ferment water, so the formulas below reduce to the plain
        // dough: a fraction of 0 gives flour to add equal to total flour and a ferment weight of
        // 0.
        if (nPrefermentPercent == 0) {
            dFermentHydrationPercent = 0;
        }

        // CALCULATED VALUES BASED ON INITIAL (OR COMPUTED LAST) INT_FLOUR_WEIGHT, INT_BREAD_WEIGHT or INT_DOUGH_WEIGHT

        if (nMode == 100 || nMode == 0) {

            // The dough weight is 1.25 times the bread weight: a 1000 g bread gives 1250 g of
            // dough.
            dDoughWeight = (1 + .25) * nBreadWeight;
            // Total flour is the dough divided by one plus the hydration: 1250 / 1.66 = 753.01 g
            // at 66 %.
            dFlourWeight = dDoughWeight/(1+(double) nHydrationPercent/100);

            double dFermentFraction = (double) nPrefermentPercent/100;
            if (!bPrefermentPercentOfFlour) {
                // Here the preferment percent is taken on the flour to add, and ferment flour is
                // ferment weight / (1 + ferment hydration). With 20 % at hydration 1.0, 753.01 /
                // (0.2 / 2 + 1) = 684.55 g to add and a ferment of 136.91 g, of which 68.45 g is
                // flour, giving 753 g of flour again.
                dFlourWeightToAdd = dFlourWeight / (dFermentFraction/(1+dFermentHydrationPercent) + 1);
                dFlourFermentWeight = dFermentFraction * dFlourWeightToAdd;
            }
            else {
                // The same 20 % at hydration 1.0 taken on total flour gives 0.8 × 753.01 = 602.41
                // g to add and 0.2 × 753.01 × 2 = 301.20 g of ferment.
                dFlourWeightToAdd = (1 - dFermentFraction) * dFlourWeight; // 1st portion
                dFlourFermentWeight = dFermentFraction * dFlourWeight * (1+dFermentHydrationPercent); // 2nd portion
            }
        }
// BASED ON INITIAL (OR COMPUTED LAST) INT_FLOUR_ROUNDED_WEIGHT_TO_ADD
        else if (nMode == 600) {

            // Based on rounded flour weight value calculated in "computeRecipe", Bread Weight including ferment is re-calculated
            dFlourWeightToAdd = nFlourRoundedWeightToAdd;

            double dFermentFraction = (double) nPrefermentPercent / 100;
            if (!bPrefermentPercentOfFlour) {
                dFlourFermentWeight = dFlourWeightToAdd * dFermentFraction;
                // This is the inverse of the mode 100 formula: 690 g to add at 20 % and hydration
                // 1.0 gives a 138 g ferment and 1.1 × 690 = 759 g of flour.
                dFlourWeight = (dFermentFraction / (1 + dFermentHydrationPercent) + 1) * dFlourWeightToAdd;
            } else {
                dFlourWeight = dFlourWeightToAdd / (1 - dFermentFraction);
                dFlourFermentWeight = dFermentFraction * dFlourWeight * (1 + dFermentHydrationPercent);
            }

            dDoughWeight = (1 + ((double) nHydrationPercent / 100)) * dFlourWeight;

            // The bread weight is derived back from the rounded flour: 759 g of flour at 66 %
            // gives 1259.94 g of dough, and round(1259.94 / 1.25) = 1008 g of bread.
            nBreadWeight = (int) Math.round(dDoughWeight / (1 + .25));
        }
// BASED ON INITIAL (OR COMPUTED LAST) INT_DOUGH_WEIGHT
        else if (nMode == 700) {
            dDoughWeight = (double) nDoughWeight;
            // Starting from the dough weight, 1250 g gives a 1000 g bread, and the flour split
            // then follows the same formulas as mode 100.
            nBreadWeight = (int) Math.round(dDoughWeight / (1 + .25));

            dFlourWeight = dDoughWeight / (1 + ((double) nHydrationPercent/100));

            double dFermentFraction = (double) nPrefermentPercent / 100;
            if (!bPrefermentPercentOfFlour) {
                dFlourWeightToAdd = dFlourWeight / (dFermentFraction/(1+dFermentHydrationPercent) + 1);
                dFlourFermentWeight = dFermentFraction * dFlourWeightToAdd;
            }
            else {
                dFlourWeightToAdd = (1 - dFermentFraction) * dFlourWeight;
                dFlourFermentWeight = dFermentFraction * dFlourWeight * (1 + dFermentHydrationPercent);
            }
        }
        else {
            // With every weight at zero, the results written at the end are zero, apart from the
            // ferment branch for type 2 and the temperature outputs.
            dFlourFermentWeight = 0;
            dFlourWeight = 0;
            dFlourWeightToAdd = 0;
            dDoughWeight = 0;
        }

// FROM HERE ALL VALUES ARE SENT TO USER INTERFACE IF CALCULATED ON ANY INITIAL BREAD WEIGHT ...

// CALCULATE PREFERMENT PART OF ADDITIONAL RECIPE ACCORDING TO TYPE OF FERMENT SELECTED

        int nFlourFerment = 0;
        // These zeros stand for the case without a ferment and are stored as they are when the
        // branch below is skipped.
        int nWaterFlourFerment = 0;
        double dFermentYeastWeight = 0.0;

        // Type 2 always enters, even though its preferment percent was forced to 0, because it
        // gets its own ferment sizing inside.
        if ((nFermentType <= 4 && dFlourFermentWeight > 0.0) || nFermentType == 2 ) {
            // Ferment flour and water are truncated to whole grams: 136.91 g at hydration 1.0
            // gives 68 g of flour and 68 g of water.
            nFlourFerment = (int) (dFlourFermentWeight/(1+dFermentHydrationPercent));
            nWaterFlourFerment = (int) (nFlourFerment * dFermentHydrationPercent);

            if (nFermentType == 2) {
                // The type 2 ferment water is nFermentPercent of the whole dough water, truncated
                // twice: with 753.01 g of flour at 66 %, int(496.99) = 496, then 496 × 20 / 100 =
                // 99 g.
                nWaterFlourFerment = (int) ((int) (nHydrationPercent * dFlourWeight / 100) * nFermentPercent / 100.0);
                double dWaterFlourFerment = nWaterFlourFerment;
                // The ferment yeast grows with the ferment water and the yeast type ratio and
                // shrinks as the ferment time grows: 99 × 40 × 1 / 3 / 1000 = 1.32 g for a 3 h
                // ferment.
                dFermentYeastWeight = dWaterFlourFerment * 40.0 * dYeastTypeRatio / dFermentFermentationTime / 1000.0;

                // The ferment water is taken off the flour to add: 753.01 − 99 = 654.01 g.
                dFlourWeightToAdd = dFlourWeight - dWaterFlourFerment;

                // The ferment weight is its water counted twice plus its yeast: 99 + 99 + 1.32 =
                // 199.32 g, and 99 g also becomes the ferment flour on the next line.
                dFlourFermentWeight = nWaterFlourFerment + nWaterFlourFerment + dFermentYeastWeight;

                nFlourFerment = nWaterFlourFerment;
            }
        }

// FOR ALL AND ANY FERMENTATION TYPE

        int nDoughWeightRounded = (int) Math.round(dDoughWeight);

        // Yeast already in a type 2 ferment is taken off the main yeast: 753.01 × 2 % × ratio 1 =
        // 15.06 g, minus 1.32 gives 13.74 g. The result can be negative, which the next step
        // reports.
        dYeastWeight = (double) dYeastTypeRatio * dFlourWeight * dYeastPercent /100 - dFermentYeastWeight;

        if (dYeastWeight < 0) {
            // The warning is skipped while the flag is down or without a view; the negative yeast
            // weight is stored either way.
            if (canShowWarning && view != null) {
                canShowWarning = false;
                // Each warning shown schedules the flag back 15 s later.
                final Timer timer = new Timer();
                // A new Timer is made for each warning shown; its task raises the flag again and
                // then cancels its own timer so that its thread can end.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        canShowWarning = true;
                        timer.cancel();
                    }
                }, 15000);
                SnackbarHelper.showWarning(view, context, context.getResources().getString(R.string.warning_not_enough_yeast));
            }
        }

        // Salt is a percent of total flour: 2 % of 753.01 g is 15.06 g.
        dSaltWeight = dSaltPercent * dFlourWeight / 100;

        // Total water is truncated to whole grams: 66 % of 753.01 g is 496.99, stored as 496.
        int nWaterWeight = (int) (nHydrationPercent * dFlourWeight / 100);

        // Type 4 reports its ferment as flour only, with no ferment water, and adds the whole
        // water.
        if (nFermentType == 4) {
            dFlourFermentWeight = nFlourFerment;
            nWaterFlourFerment = 0;
            nWaterWeightToAdd = nWaterWeight;
        }

        else {
            if (nFermentType == 2) {
                // 496 − 99 gives 397 g of water to add for type 2.
                nWaterWeightToAdd = nWaterWeight - nWaterFlourFerment;  // PATE FERMENTEE is replacing flour and water !!!
            }
            else {
                // The water held in the ferment is taken off: a 136.91 g ferment at hydration 1.0
                // holds 68.45 g, and 496 − 68.45 is truncated to 427 g.
                nWaterWeightToAdd = (int) (nWaterWeight - dFlourFermentWeight / (1 + dFermentHydrationPercent) * dFermentHydrationPercent);
            }
        }

        // Flour to add snapped to the nearest multiple of UserConfig.weightStep; with a step
        // of 10, 547.6 becomes 550.
        int nFlourRoundedWeight = UserConfig.weightStep * Math.round((float) (dFlourWeightToAdd / UserConfig.weightStep));

// DOUGH TEMPERATURE

        if (!BreadActivity.manualDoughTemperature) {
            // The branches are tried in order. A 20 % preferment over a 5 h recipe at 20 °C gives
            // 25; a 10 h recipe at 4 °C gives 21; a 7 h recipe matches none of the earlier
            // branches and gets 23.
            if (nPrefermentPercent >= 5 && dTimingTotalRecipe <= 6d && nFermentationTemperature > 16)
                nDoughTemperature = 25;
            else if (nPrefermentPercent < 5 && dTimingTotalRecipe <= 6d && nFermentationTemperature > 16)
                nDoughTemperature = 24;
            else if (dTimingTotalRecipe > 8d && nFermentationTemperature <= 6)
                nDoughTemperature = 21;
            else if (dTimingTotalRecipe > 8d && nFermentationTemperature <= 16)
                nDoughTemperature = 22;
            else
                nDoughTemperature = 23;
        } else {
            // Once the dough temperature is manual the stored target is kept as is.
            nDoughTemperature = UserConfig.getInstance().getInt("INT_DOUGH_TEMPERATURE");
        }

        // heat added by the food mixer while working the dough
        int nMixerHeat = (int) Math.round((bUseFoodMixer ? dTimingWorkDough * 60.0 : 0.0) * 0.5);

        // This is the share of the dough that is not ferment. With a dough weight of zero, as in
        // an unknown mode, it is NaN, and the cast in the check temperature then gives 0.
        double dFlour1Fraction = (dDoughWeight - dFlourFermentWeight)/dDoughWeight;
        // This is the flour share of what is added; it weights the ambient temperature against the
        // water temperature in the check below.
        double dPortionRounded = dFlourWeightToAdd / (dFlourWeightToAdd + nWaterWeightToAdd);

        // Four times the target minus the other heat sources gives the water temperature: a target
        // of 24 with 20 ambient, a 20 ferment and 6 mixer gives 96 − 20 − 20 − 6 − 20 = 30.
        int nWaterTemperature = nDoughTemperature*4 - nAmbientTemperature - nFermentTemperature - nMixerHeat - nAmbientTemperature; // dDoughTemperature can be controlled by Water Temperature

        // This blends the ferment at its own temperature with the added flour at ambient and the
        // water at its computed temperature, weighted by the two fractions above, and the result
        // is truncated. It is only shown in the check string.
        int fDoughCheckTemperature = (int) ((1-dFlour1Fraction)*nFermentTemperature + dFlour1Fraction*(dPortionRounded*nAmbientTemperature + (1-dPortionRounded)*nWaterTemperature));

// UPDATE FINAL RESULTS

        UserConfig.getInstance().setInt("INT_BREAD_WEIGHT", (int) Math.round(nBreadWeight));
        // These writes feed later calls: a later mode 600 call reads
        // INT_FLOUR_ROUNDED_WEIGHT_TO_ADD, and a mode 700 call reads INT_DOUGH_WEIGHT.
        UserConfig.getInstance().setInt("INT_FLOUR_WEIGHT", (int) Math.round(dFlourWeight));
        UserConfig.getInstance().setInt("INT_FLOUR_ROUNDED_WEIGHT_TO_ADD", nFlourRoundedWeight);
        UserConfig.getInstance().setInt("INT_DOUGH_WEIGHT", nDoughWeightRounded);
        UserConfig.getInstance().setInt("INT_WATER_WEIGHT_TO_ADD", nWaterWeightToAdd);
        UserConfig.getInstance().setInt("INT_WATER_WEIGHT", nWaterWeight);
        UserConfig.getInstance().setInt("INT_WATER_TEMPERATURE", nWaterTemperature);
        UserConfig.getInstance().setInt("INT_DOUGH_TEMPERATURE", nDoughTemperature);
        UserConfig.getInstance().setInt("INT_AMBIENT_TEMPERATURE", nAmbientTemperature);
        UserConfig.getInstance().setInt("INT_FERMENT_FLOUR", nFlourFerment);
        UserConfig.getInstance().setInt("INT_FERMENT_WATER", nWaterFlourFerment);
        // The type 2 ferment weight, 199.32 g in the example above, is truncated here to 199.
        UserConfig.getInstance().setInt("INT_FERMENT_WEIGHT", (int) dFlourFermentWeight);
        UserConfig.getInstance().setDouble("D_YEAST_WEIGHT", dYeastWeight);
        UserConfig.getInstance().setDouble("D_SALT_WEIGHT", dSaltWeight);
        UserConfig.getInstance().setDouble("D_FERMENT_YEAST_WEIGHT", dFermentYeastWeight);
        // Written back unchanged, because this method never alters the fermentation time.
        UserConfig.getInstance().setDouble("D_FERMENT_FERMENTATION_TIME", dFermentFermentationTime);

        // These check sums are rebuilt from the parts that are weighed out, so they can differ by
        // a few grams from the computed totals because of truncation.
        int iFlourSumComputed = (int) (nFlourFerment + dFlourWeightToAdd);
        int iWaterSumComputed = nWaterWeightToAdd + nWaterFlourFerment;
        // Integer division; a zero flour sum, as when every weight is zeroed, gives 0 %.
        int iWaterPercent100 = iFlourSumComputed == 0 ? 0 : (int) (iWaterSumComputed*100/iFlourSumComputed);
        int iDoughSumComputed = (int) (iFlourSumComputed + iWaterSumComputed);

        // The check string is stored for display and is not read back by any code here.
        String sCheckWeight = "FlourSum = " + iFlourSumComputed  + " / WaterSum = " + iWaterSumComputed + " / PercentWater = " + iWaterPercent100 + " / DoughSum = " + iDoughSumComputed + " / Check Temperature = " + fDoughCheckTemperature;

        UserConfig.getInstance().setString("S_CHECK_WEIGHT", sCheckWeight);

        long end_time = System.currentTimeMillis();
        long difference_time = end_time - start_time;
        String sComputeTime = difference_time +" ms, ";
        // Each call in debug mode appends its time to the stored string, so the string keeps
        // growing until it is reset elsewhere.
        if (DebugDialogFragment.debugMode > 0) {
            UserConfig.getInstance().setString("S_BREAD_COMPUTATION_TIME", UserConfig.getInstance().getString("S_BREAD_COMPUTATION_TIME") + sComputeTime);
        }
    }

    // Time values are in hours

    public static void computeTimings(Context context) {

        // Every duration here is in hours; 1/12 is 5 minutes and 0.25 is 15 minutes.
        Double dTimingMixIngredient = 0.0;
        Double dTimingAutolysis = 0.0;
        Double dTimingWorkDough = 0.0;
        Double dTimingBulkFermentation;
        Double dTimingColdFermentation = 0.0;
        Double dTimingShapeDough = 0.0;
        Double dTimingFinalProof =0.0;
        Double dTimingCookOven = 0.0;

        Double dTimingRestMiniPhase = 0.0;
        Double dFlipScore = 0.0 ;
        Double dTimingTotalTheoric = 0.0;
        Double dTimingTotalRecipe;
        FermentationTable fermentationTable;

        int nDoughWeight;

        Double dFermentYeastPercent = UserConfig.getInstance().getDouble("D_YEAST_PERCENT");
        int nFermentPercent = UserConfig.getInstance().getInt("INT_FERMENT_PERCENT");
        int nAmbientTemperature = UserConfig.getInstance().getInt("INT_AMBIENT_TEMPERATURE");
        int nFermentationTemperature = UserConfig.getInstance().getInt("INT_FERMENTATION_TEMPERATURE");
        int nWaterTemperature = UserConfig.getInstance().getInt("INT_WATER_TEMPERATURE");
        int nBreadWeight = UserConfig.getInstance().getInt("INT_BREAD_WEIGHT");
        nDoughWeight = UserConfig.getInstance().getInt("INT_DOUGH_WEIGHT");
        Boolean bUseFoodMixer = UserConfig.getInstance().getBoolean("B_OPTION_USE_FOOD_MIXER");
        dTimingTotalRecipe = UserConfig.getInstance().getDouble("D_TIMING_TOTAL_RECIPE");
        int nFermentTemperature = UserConfig.getInstance().getInt("INT_FERMENT_TEMPERATURE");


        // total fermentation duration interpolated from the fermentation table

        fermentationTable = new FermentationTable(context);
        // Yeast and ferment percents are passed as fractions, with the fermentation temperature,
        // so 2 % becomes 0.02; the result is the theoretical total fermentation time in hours.
        dTimingTotalTheoric = FermentationTable.interpolate(context, (double) dFermentYeastPercent/100, (double) nFermentPercent/100, nFermentationTemperature);

        // In batch mode a 15 minute rest is taken out of the theoretical total, so the phases
        // derived from it shrink by the same amount.
        if (UserConfig.getInstance().getBoolean("B_BATCH_MODE")) {
            dTimingRestMiniPhase = 0.25; // 15 minutes
            dTimingTotalTheoric = dTimingTotalTheoric - 0.25;
        }

        // With the mixer, mixing takes 3 minutes and work 12; by hand it takes 5 and 15.
        if (bUseFoodMixer) {
            dTimingMixIngredient = 0.05;
            dTimingWorkDough = 0.2;
        }
        else {
            dTimingMixIngredient = 1/12d;
            dTimingWorkDough = 0.25;
        }

        // Autolysis adds 30 minutes only when the option is on and is not taken off the
        // theoretical total.
        if (UserConfig.getInstance().getBoolean("B_OPTION_AUTOLYSIS")) {
            dTimingAutolysis = 0.5;
        }


        int fermentTemperature = nFermentationTemperature;

        // Above 16 °C there is no cold phase and bulk gets 40 % of the total: 10 h gives 4 h of
        // bulk and 6 h of final proof.
        if (fermentTemperature > 16) {
            dTimingBulkFermentation = 0.4*dTimingTotalTheoric;
        }
        else {
            double dColdFermentFactor=0;
            nAmbientTemperature = UserConfig.getInstance().getInt("INT_AMBIENT_TEMPERATURE");
            double dDelta;

            // For a cold fermentation the bulk time depends on the room: above 21 °C it is 20
            // minutes, above 16 °C up to 21 °C it is 30 minutes, and at 16 °C or below it is 45
            // minutes.
            if (nAmbientTemperature > 16 && nAmbientTemperature <= 21)
                dColdFermentFactor = 0.5;
            else if (nAmbientTemperature <= 16)
                dColdFermentFactor = 0.75;
            else
                dColdFermentFactor = 1/3d;

            // 85 % of what is left after bulk and 15 minutes goes cold: a 12 h total at 20 °C
            // ambient leaves 11.25 h, giving 9.5625 h cold and 1.9375 h of final proof.
            dDelta = dTimingTotalTheoric - dColdFermentFactor - 0.25;

            dTimingColdFermentation = 0.85*dDelta;
            dTimingBulkFermentation = dColdFermentFactor;
        }

        if ((UserConfig.getInstance().getBoolean("B_BATCH_MODE")))
            dTimingRestMiniPhase = 0.25; // 15 minutes

        dTimingShapeDough = 1/12d;

        // The final proof is whatever remains of the theoretical total after bulk and cold
        // fermentation.
        dTimingFinalProof = dTimingTotalTheoric - dTimingBulkFermentation - dTimingColdFermentation;

        // Oven time grows with dough weight: 1250 g gives 0.1576 + 0.75 = 0.9076 h, about 54
        // minutes.
        dTimingCookOven = 0.1576 + 0.0006*nDoughWeight;

        dFlipScore = 1/12d;

        // BACKDOOR: every timing shortened to a few seconds or minutes

        if (MethodFragment.backDoorClicks > 10 && MethodFragment.backDoorClicks < 15) {
            // This is reached only when the click count is between 11 and 14; it replaces every
            // phase with seconds or minutes.
            System.out.println(">>>>> BackDoor for Baking Time reached !!!");
            dTimingMixIngredient = 1/180d;
            dTimingAutolysis = 1/60d;
            dTimingWorkDough = 1/180d;
            dTimingBulkFermentation = 1/60d;
            dTimingColdFermentation = 1/180d;
            dTimingShapeDough = 1/60d;
            dTimingFinalProof = 1/180d;
            dTimingCookOven = 1/60d;
            dFlipScore = 2/60d;
            dTimingRestMiniPhase = 2/60d;
            dTimingTotalTheoric = 3/60d;
        }

        // The recipe total adds all phases but not the theoretical total; computeRecipe reads this
        // stored value on its next call to pick the dough temperature.
        dTimingTotalRecipe = (double) dTimingMixIngredient + dTimingAutolysis + dTimingWorkDough + dTimingBulkFermentation + dTimingColdFermentation + dTimingRestMiniPhase + dTimingShapeDough + dTimingFinalProof + dFlipScore + dTimingCookOven;

        // Read and stored again unchanged; no timing here depends on it.
        double fFermentationFactor = UserConfig.getInstance().getDouble("D_FERMENT_FERMENTATION_TIME");

        UserConfig.getInstance().setDouble("D_TIMING_MIX_INGREDIENT", dTimingMixIngredient);
        UserConfig.getInstance().setDouble("D_TIMING_AUTOLYSIS", dTimingAutolysis);
        UserConfig.getInstance().setDouble("D_TIMING_WORK_DOUGH", dTimingWorkDough);
        UserConfig.getInstance().setDouble("D_TIMING_BULK_FERMENTATION", dTimingBulkFermentation);
        UserConfig.getInstance().setDouble("D_TIMING_COLD_FERMENTATION", dTimingColdFermentation);
        UserConfig.getInstance().setDouble("D_TIMING_REST", dTimingRestMiniPhase);
        UserConfig.getInstance().setDouble("D_TIMING_SHAPE_DOUGH", dTimingShapeDough);
        UserConfig.getInstance().setDouble("D_TIMING_FINAL_PROOF", dTimingFinalProof);
        UserConfig.getInstance().setDouble("D_FLIP_SCORE", dFlipScore);
        UserConfig.getInstance().setDouble("D_TIMING_COOK_OVEN", dTimingCookOven);
        UserConfig.getInstance().setDouble("D_TIMING_TOTAL_RECIPE", dTimingTotalRecipe);
        UserConfig.getInstance().setDouble("D_FERMENT_FERMENTATION_TIME", fFermentationFactor);

    }


    /**
     * Fields are taken by position from three comma-separated strings: the string at breadIndex1
     * gives the field count and the bread weight, the one at breadIndex2 gives the flour fields
     * and the dough temperature fields, and the one at breadIndex3 gives the rest. The strings at
     * breadIndex2 and breadIndex3 need at least as many fields as the first one, or indexing
     * throws, and a field that is not a number makes the parse throw.
     */
    public static void loadBreadParameters(String breadParameters[],  int breadIndex1, int breadIndex2, int breadIndex3, Context mContext, View view){

        int nBreadWeight;
        int nFlour1Percent;
        int nFlour2Percent;
        int nFlour1Type;
        int nFlour2Type;
        int nFermentPercent;
        Object fermentType;
        int nHydrationPercent;
        double dYeastPercent;
        int nYeastType;
        double dSaltPercent;
        int nDoughTemperature;
        int nFermentationTemperature;
        int nManualDoughTemperature;
        double dFermentDuration;
        int nAmbientTemperature;
        int nFermentTemperature;
        int nNumberOfBatch;

        System.out.println(">>>>> StoreString length = "+ breadParameters[breadIndex1].split(",").length);

        int nStoreStringLength = breadParameters[breadIndex1].split(",").length;

        // A preset needs at least 14 fields to load; a shorter one leaves the settings as they
        // were and shows the warning below.
        if (nStoreStringLength > 13) { // Check if enough saved parameters present is stored values to allow to load them

            if (nStoreStringLength > 0) {
                nBreadWeight = Integer.parseInt(breadParameters[breadIndex1].split(",")[0].trim());
            } else {
                nBreadWeight = 100;
            }
            if (nStoreStringLength > 1) {
                nFlour1Percent = Integer.parseInt(breadParameters[breadIndex2].split(",")[1].trim());
            } else {
                nFlour1Percent = 0;
            }
            if (nStoreStringLength > 2) {
                nFlour1Type = Integer.parseInt(breadParameters[breadIndex2].split(",")[2].trim());
            } else {
                nFlour1Type = 0;
            }
            if (nStoreStringLength > 3) {
                nFlour2Percent = Integer.parseInt(breadParameters[breadIndex2].split(",")[3].trim());
            } else {
                nFlour2Percent = 0;
            }
            if (nStoreStringLength > 4) {
                nFlour2Type = Integer.parseInt(breadParameters[breadIndex2].split(",")[4].trim());
            } else {
                nFlour2Type = 0;
            }

            if (nStoreStringLength > 5) {
                nFermentPercent = Integer.parseInt(breadParameters[breadIndex3].split(",")[5].trim());
            } else {
                nFermentPercent = 0;
            }

            // A negative percent on one flour gives the other flour all of it: −1 for flour 1
            // becomes 0 % and 100 %.
            if (nFlour1Percent < 0) {
                nFlour1Percent = 0;
                nFlour2Percent = 100;
            } else if (nFlour2Percent < 0) {
                nFlour1Percent = 100;
                nFlour2Percent = 0;
            }

            String[] fermentArray = mContext.getResources().getStringArray(R.array.list_of_ferments_parameters);
            // This array is filled with one ferment code per resource row, in the same order, so a
            // position in it is the ferment type stored as INT_FERMENT_TYPE.
            String[] fermentTypeArray = new String[mContext.getResources().getStringArray(R.array.list_of_ferments_parameters).length];

            for (int i = 0; i <= fermentTypeArray.length-1; i++) {
                // Column BreadFragment.codeIndex of each resource row forms the names the saved
                // ferment is matched against.
                fermentTypeArray[i] = fermentArray[i].split(",")[BreadFragment.codeIndex].trim();
            }

            if (nStoreStringLength > 6) {
                fermentType = breadParameters[breadIndex3].split(",")[6].trim();
            } else {
                fermentType = 0;
            }
            // indexOf compares with equals, so the trimmed saved name must match a resource code
            // exactly; when nothing matches, −1 is stored as the ferment type.
            int nSelectedIndex = Arrays.asList(fermentTypeArray).indexOf(fermentType);
            if (nStoreStringLength > 7) {
                nHydrationPercent = Integer.parseInt(breadParameters[breadIndex3].split(",")[7].trim());
            } else {
                nHydrationPercent = 66;
            }
            if (nStoreStringLength > 8) {
                dYeastPercent = Double.parseDouble(breadParameters[breadIndex3].split(",")[8].trim());
            } else {
                dYeastPercent = 2.0;
            }
            if (nStoreStringLength > 9) {
                nYeastType = Integer.parseInt(breadParameters[breadIndex3].split(",")[9].trim());
            } else {
                nYeastType = 0;
            }
            if (nStoreStringLength > 10) {
                dSaltPercent = Double.parseDouble(breadParameters[breadIndex3].split(",")[10].trim());
            } else {
                dSaltPercent = 2.0;
            }

            if (nStoreStringLength > 11) {
                nDoughTemperature = Integer.parseInt(breadParameters[breadIndex2].split(",")[11].trim());
            } else {
                nDoughTemperature = 23;
            }

            if (nStoreStringLength > 12) {
                nManualDoughTemperature = Integer.parseInt(breadParameters[breadIndex2].split(",")[12].trim());
            } else {
                nManualDoughTemperature = 0;
            }
            if (nStoreStringLength > 13) {
                nFermentationTemperature = Integer.parseInt(breadParameters[breadIndex3].split(",")[13].trim());
            } else {
                nFermentationTemperature = 16;
            }

            System.out.println("--> Save process: breadParameters[breadType1] length = " + breadParameters[breadIndex1].split(",").length);

            // The four later fields are read only when the first string has more than 15 fields.
            // With exactly 16, the ambient and ferment temperatures are read and the batch number
            // defaults to 1. With fewer, the stored values for these four keys are left as they
            // were.
            if (breadParameters[breadIndex1].split(",").length > 15) {
                if (nStoreStringLength > 14) {
                    dFermentDuration = Double.parseDouble(breadParameters[breadIndex3].split(",")[14].trim());
                } else {
                    dFermentDuration = 3.0;
                }
                if (nStoreStringLength > 15) {
                    nAmbientTemperature = Integer.parseInt(breadParameters[breadIndex3].split(",")[15].trim());
                } else {
                    nAmbientTemperature = 20;
                }

                if (nStoreStringLength > 16) {
                    nFermentTemperature = Integer.parseInt(breadParameters[breadIndex3].split(",")[16].trim());
                } else {
                    nFermentTemperature = 20;
                }

                if (nStoreStringLength > 17) {
                    nNumberOfBatch = Integer.parseInt(breadParameters[breadIndex3].split(",")[17].trim());
                } else {
                    nNumberOfBatch = 1;
                }

                UserConfig.getInstance().setDouble("D_FERMENT_FERMENTATION_TIME", dFermentDuration);
                UserConfig.getInstance().setInt("INT_AMBIENT_TEMPERATURE", nAmbientTemperature);
                UserConfig.getInstance().setInt("INT_FERMENT_TEMPERATURE", nFermentTemperature);
                UserConfig.getInstance().setInt("INT_BREAD_BATCH_NUMBER", nNumberOfBatch);
            }

            // These writes replace the inputs that computeRecipe and computeTimings read next.
            UserConfig.getInstance().setInt("INT_BREAD_WEIGHT", nBreadWeight);
            UserConfig.getInstance().setInt("INT_FLOUR1_PERCENT", nFlour1Percent);
            UserConfig.getInstance().setInt("INT_FLOUR2_PERCENT", nFlour2Percent);
            UserConfig.getInstance().setInt("INT_FLOUR1_TYPE", nFlour1Type);
            UserConfig.getInstance().setInt("INT_FLOUR2_TYPE", nFlour2Type);
            UserConfig.getInstance().setInt("INT_FERMENT_PERCENT", nFermentPercent);
            UserConfig.getInstance().setInt("INT_FERMENT_TYPE", nSelectedIndex);
            UserConfig.getInstance().setInt("INT_HYDRATION_PERCENT", nHydrationPercent);
            UserConfig.getInstance().setDouble("D_YEAST_PERCENT", dYeastPercent);
            UserConfig.getInstance().setInt("INT_YEAST_TYPE", nYeastType);
            UserConfig.getInstance().setDouble("D_SALT_PERCENT", dSaltPercent);
            UserConfig.getInstance().setInt("INT_DOUGH_TEMPERATURE", nDoughTemperature);
            UserConfig.getInstance().setInt("INT_FERMENTATION_TEMPERATURE", nFermentationTemperature);

            // Only the value 1 counts as manual.
            BreadActivity.manualDoughTemperature = (nManualDoughTemperature == 1);
            // A loaded bread is driven by its bread weight
            BreadFragment.computeMode = 100;
        }
        else {
            // The view and context are used here, so both must be valid when the preset is too
            // short.
            SnackbarHelper.showWarning(view, mContext, mContext.getResources().getString(R.string.activity_Warning_Bread_Loaded) + " **");
        }

    }
}
