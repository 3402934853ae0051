/*
 * Base activity that sets the shared layout and finds its tab host under android.R.id.tabhost as a
 * TabHostExt. Subclasses can use mTabHost only after calling super.onCreate.
 */
package com.garletra.android.framework.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorrotro.mfac.service.resources.R;

public class BaseActivity extends FragmentActivity {

    protected TabHostExt mTabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fido_base_layout);

        mTabHost = (TabHostExt) findViewById(android.R.id.tabhost);
    }
}
