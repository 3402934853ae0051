package com.garletra.android.framework.ui;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Message text for an alert dialog's custom view, padded like a dialog message.
 */
public class CustomAlertDialogTextView extends TextView {

    public CustomAlertDialogTextView(Context context) {
        super(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }
}
