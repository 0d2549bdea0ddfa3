/*
 * Callbacks that report a checked button, a reset, or a selected ingredient button.
 */
package com.support.android.designlibdemo.widgets;

import android.widget.CompoundButton;

public interface PickerListener {

    void onButtonChecked(CompoundButton selectedButton);

    void onReset();

    void onIngredientSelected(IngredientStateButton button);
}
