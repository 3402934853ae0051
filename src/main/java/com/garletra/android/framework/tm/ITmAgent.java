package com.garletra.android.framework.tm;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

/**
 * A token module as TokenManager sees it, local or bound. Built-in agents also offer a static
 * instance(Context), which TokenManager calls by reflection.
 */
public interface ITmAgent {
    ComponentName name();

    Drawable icon();

    boolean bindTm();

    void unbindTm();

    ITMApi tm();

    int getPendingCount();

    void incrementPendingCount();
}
