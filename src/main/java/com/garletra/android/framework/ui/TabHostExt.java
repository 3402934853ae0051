package com.garletra.android.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * The tab host of the settings screen, inflated from fido_base_layout.
 */
public class TabHostExt extends TabHost {

    public TabHostExt(Context context) {
        super(context);
    }

    public TabHostExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
