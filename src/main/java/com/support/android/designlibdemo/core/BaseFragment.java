package com.support.android.designlibdemo.core;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Abstract: every concrete subclass must supply its own refreshContent.
 */
public abstract class BaseFragment extends Fragment {
    public abstract void refreshContent();

    /**
     * The page that shows the recipe, or null while the fragment is not attached and built.
     */
    public View getRecipeData() {
        return getView();
    }
}
