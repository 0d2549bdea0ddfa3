/*
 * Describes one fermentation step by its index, name and description, and reads its duration from
 * UserConfig under its key on every call, so each getter reflects the current setting rather than
 * a copy taken at construction.
 */
package com.support.android.designlibdemo.core.fermentation;

import com.support.android.designlibdemo.MethodFragment;
import com.support.android.designlibdemo.core.units.UnitsHelper;
import com.support.android.designlibdemo.settings.UserConfig;

public class FermentationStep {

    String key;

    int index;
    String name;
    String description;

    public FermentationStep(int idx, String sname, String sdescription, String skey) {
        index = idx;
        name = sname;
        description = sdescription;
        key = skey;
    }

    public int getDurationMinutes()
    {
        // Scales the stored value by 60 and the int cast truncates toward zero: a stored 1.5 gives
        // 90, and 0.99 gives 59.
        return (int)(UserConfig.getInstance().getDouble(key) * 60);
    }

    public String formatLossAt(int stepId) {
        // Scales the stored value by one minus stepReductions[stepId]/100; stepId must be a valid
        // index into that array.
        Double result = UserConfig.getInstance().getDouble(key) * (1 - MethodFragment.stepReductions[stepId]/100);
        return UnitsHelper.formatClockSeconds( result );
    }

    public double getRawValue()
    {
        return UserConfig.getInstance().getDouble(key);
    }

    public String formatValue()
    {
        return UnitsHelper.formatClockMinutes(UserConfig.getInstance().getDouble(key));
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
