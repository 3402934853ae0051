/*
 * Shows the sys_reg layout and returns RESULT_OK to the launching activity once its register
 * button is tapped.
 */
package com.garletra.android.sample.tm.fpSamsung;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class SystemRegActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sys_reg);

        Button regButton = (Button) findViewById(R.id.btn_registr);

        // Set OnClickListener for "Register Fingerprint" Button in SystemRegActivity Dialog
        regButton.setOnClickListener(new View.OnClickListener() {
            // Return RESULT_OK and close the dialog
            public void onClick(View v) {
                // This is the only place a result is set, so leaving by back press returns
                // Android's default RESULT_CANCELED.
                SystemRegActivity.this.setResult(Activity.RESULT_OK);
                SystemRegActivity.this.finish();
            }
        });
    }
}
