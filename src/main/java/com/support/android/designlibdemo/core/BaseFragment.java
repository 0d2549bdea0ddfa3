package com.support.android.designlibdemo.core;

import android.support.v4.a.i;

/**
 * Abstract: every concrete subclass must supply its own refreshContent.
 */
public abstract class BaseFragment extends i {
    public abstract void refreshContent();
}
