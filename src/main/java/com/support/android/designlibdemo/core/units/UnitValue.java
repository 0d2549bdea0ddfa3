/*
 * Mutable holder that pairs a numeric amount with a text label, returned by the unit conversion
 * and fraction helpers.
 */
package com.support.android.designlibdemo.core.units;

public class UnitValue {

    public double amount = 0.0;
    public String label = "";


    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public UnitValue() {
    }
}
