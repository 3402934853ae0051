/*
 * Fragment for the About tab that shows the app's version name and two tappable links. Each link
 * starts WebHelpActivity with the page URL from string resources in the "online_url" extra. If
 * that activity cannot be started, a toast reports the error.
 */
package com.garletra.android.framework.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garletra.android.framework.service.Fido;
import com.garletra.android.utils.Logger;
import com.dorrotro.mfac.service.resources.R;

public class AboutTab extends Fragment
{
    protected static final String TAG = AboutTab.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflation is skipped when there is no container, and the fragment then returns a null
        // view and shows no UI.
        View view = container == null ? null : layoutInflater.inflate(R.layout.about_tab, container, false);
        if (view != null)
        {
            PackageInfo pinfo;
            TextView tv = (TextView) view.findViewById(R.id.tv_version);
            String versionName;
            try {
                // The version is read from the package manager for this app's own package name,
                // through the TextView's context.
                pinfo = tv.getContext().getPackageManager().getPackageInfo(tv.getContext().getPackageName(), 0);
                versionName = pinfo.versionName;
                tv.setText(tv.getContext().getString(R.string.version_txt) + versionName);
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "Unknown";
                tv.setText(tv.getContext().getString(R.string.version_txt) + versionName);
            }

            TextView dorrotro_about_tv_url = (TextView) view.findViewById(R.id.dorrotro_about_url);
            dorrotro_about_tv_url.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is built on the application context from Fido but launched
                    // through this fragment's startActivity.
                    Intent i = new Intent(Fido.Instance().getApplicationContext(), WebHelpActivity.class);
                    Resources res = getResources();
                    i.putExtra("online_url", res.getString(R.string.dorrotro_about_url));
                    try {
                        // An ActivityNotFoundException is caught so a missing WebHelpActivity
                        // produces a toast instead of a crash.
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Logger.v(TAG, "Activity Not Found");
                        Toast.makeText(v.getContext(), res.getString(R.string.dorrotro_about_open_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            TextView dorrotro_help = (TextView) view.findViewById(R.id.online_help_url);
            // Same flow as the about link, with only the URL resource changed; both share the same
            // error toast text.
            dorrotro_help.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Fido.Instance().getApplicationContext(), WebHelpActivity.class);
                    Resources res = getResources();
                    i.putExtra("online_url", res.getString(R.string.online_help_url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Logger.v(TAG, "Activity Not Found");
                        Toast.makeText(v.getContext(), res.getString(R.string.dorrotro_about_open_error), Toast.LENGTH_SHORT).show();
                    }
                }
           });
        }
        return view;
    }
}
