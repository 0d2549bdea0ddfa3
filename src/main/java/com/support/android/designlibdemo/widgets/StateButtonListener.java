/*
 * Callbacks for refreshing values and reacting to button state and check changes.
 */
package com.support.android.designlibdemo.widgets;

import android.widget.CompoundButton;

public interface StateButtonListener {
    void refreshValues() ;
    void onBreadStateChanged(BreadStateButton button) ;
    void onCompoundChecked(CompoundButton button);
}
