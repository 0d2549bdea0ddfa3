/*
 * Keeps a view inside a CoordinatorLayout clear of a Snackbar. The layout calls back whenever a
 * Snackbar layout moves, the child is lifted by the Snackbar's visible height, and it animates
 * back to rest when the Snackbar goes away.
 */
package com.support.android.designlibdemo.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Moves the child view up while a Snackbar is shown below it.
 */
public class MoveUpwardBehavior extends CoordinatorLayout.Behavior<View> {

    public MoveUpwardBehavior() {
        super();
    }

    /**
     * CoordinatorLayout uses this constructor when the behavior is named in layout XML.
     */
    public MoveUpwardBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Translation minus height is how far the Snackbar rises above its rest line: translation
        // 0 and height 48 give -48, while one still sliding in at translation 60 gives 12, clamped
        // to 0 so the child never moves down.
        float translationY = Math.min(0, ViewCompat.getTranslationY(dependency) - dependency.getHeight());
        ViewCompat.setTranslationY(child, translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        ViewCompat.animate(child).translationY(0.0f).start();
    }
}
