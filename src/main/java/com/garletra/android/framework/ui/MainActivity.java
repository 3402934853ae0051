/*
 * Hosts a three-tab screen (settings, about, QR capture) built from support-library fragments, and
 * runs only for the "android.intent.action.DisplaySettings" action. Each tab's TabInfo is kept in
 * a map keyed by its title string. onTabChanged detaches the current fragment and adds or
 * reattaches the chosen one, and the chosen tag is saved across recreation. Each resume checks
 * EulaManager and either shows the license dialog or closes if the license is still not agreed. An
 * options menu uploads logs to a server read from a properties file. When the screen was started
 * with a "CALLER_THREAD" extra, leaving it for the home screen cancels the caller's process.
 */
package com.garletra.android.framework.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.garletra.android.framework.service.EulaManager;
import com.garletra.android.framework.service.Fido;
import com.garletra.android.framework.service.FidoCancelProcessor;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.Logger;
import com.dorrotro.mfac.service.resources.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import unnamed.LogUploadTask;
import unnamed.TabContentFactory;
import unnamed.TabInfo;

/**
 * Tab control activity
 * 
 *
 */
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private TabInfo currentTab = null;
    /**
     * Keyed by the localized tab title, which is also the TabSpec tag and the fragment tag, so a
     * saved tag finds its TabInfo here.
     */
    private HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();
    /**
     * Set once the license dialog has been launched; onRestart clears it, and onResume uses it to
     * tell a first check from a return without agreement.
     */
    private boolean eulaShown = false;
    public static final int REQUEST_CODE = 1987;
    private static final boolean showLogMenu = true;
    
    public static String getUploadServer() {
    	// Reads the config file on every call; see loadUploadServer for the fallback.
    	return loadUploadServer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any other launch, including one with no intent or no action, closes the activity before
		// the tabs are built.
		if (getIntent() == null || getIntent().getAction() == null || !getIntent().getAction().equals("android.intent.action.DisplaySettings")) {
	    	Logger.e(TAG,"MainActivity was requested as none DisplaySettings action.");
	    	finish();
	    	return;
		}

		mTabHost = (TabHostExt)findViewById(android.R.id.tabhost);
		mTabHost.setup();

		TabInfo tabInfo;

		// Tabs are added in the order settings, about, QR capture, giving the indexes 0, 1 and 2
		// that onActivityResult passes to switchTab.
		addTab(this, mTabHost, mTabHost.newTabSpec(getResources().getString(R.string.title_settings))
				.setIndicator(createTabIndicator(mTabHost.getContext(), getResources().getString(R.string.title_settings))),
				(tabInfo = new TabInfo(getResources().getString(R.string.title_settings), SettingsTab.class, savedInstanceState)));
		tabs.put(tabInfo.tag, tabInfo);

		addTab(this, mTabHost, mTabHost.newTabSpec(getResources().getString(R.string.title_about))
				.setIndicator(createTabIndicator(mTabHost.getContext(), getResources().getString(R.string.title_about))),
				(tabInfo = new TabInfo(getResources().getString(R.string.title_about), AboutTab.class, savedInstanceState)));
		tabs.put(tabInfo.tag, tabInfo);

		addTab(this, mTabHost, mTabHost.newTabSpec(getResources().getString(R.string.title_qrcapture))
				.setIndicator(createTabIndicator(mTabHost.getContext(), getResources().getString(R.string.title_qrcapture))),
				(tabInfo = new TabInfo(getResources().getString(R.string.title_qrcapture), ScanQRTab.class, savedInstanceState)));
		tabs.put(tabInfo.tag, tabInfo);

		if (savedInstanceState != null) {
		    String tabSaved = savedInstanceState.getString("LASTTAB");
		    if (tabSaved != null && tabSaved.length() != 0) {
		    	// This runs before the change listener is attached, so it only selects the tab
		    	// widget; the explicit onTabChanged call below swaps the fragments.
		    	mTabHost.setCurrentTabByTag(tabSaved);
	    	}
		}
		
		mTabHost.setOnTabChangedListener(this);

		String tab = null;
		if (savedInstanceState != null) {
		    tab = savedInstanceState.getString("LASTTAB");
		    // A saved tag that matches no tab is dropped, so the settings tab is shown instead.
		    if (tab != null && tab.length() != 0 && tabs.get(tab) == null) {
		    	tab = null;
	    	}
		}
		
		onTabChanged(tab == null || tab.length() == 0 ?  getResources().getString(R.string.title_settings) : tab);
    }

    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can reselect the same tab after recreation.
		outState.putString("LASTTAB", currentTab.tag);
	}
    
    /**
     * Switch current tab
     * @param index tab index
     */
    public void switchTab(int index) {
    	mTabHost.setCurrentTab(index);
    }

    private static void addTab(MainActivity settingsActivity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		tabSpec.setContent(new TabContentFactory(settingsActivity));
		String tag = tabSpec.getTag();

		// After recreation the fragment manager may already hold a fragment under this tag. It is
		// detached so that only the tab chosen in onTabChanged shows, and it is reused rather than
		// created a second time.
		tabInfo.fragment = settingsActivity.getSupportFragmentManager().findFragmentByTag(tag);

		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
		    FragmentTransaction ft = settingsActivity.getSupportFragmentManager().beginTransaction();
		    ft.detach(tabInfo.fragment);
		    ft.commit();
		    // Runs the detach now, so later lookups and transactions see the fragment as detached.
		    settingsActivity.getSupportFragmentManager().executePendingTransactions();
		}
		tabHost.addTab(tabSpec);
	}
    
    private static View createTabIndicator(Context context, String label) {
        View tabIndicator = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView)tabIndicator.findViewById(R.id.tv_tabtext); 
        tv.setText(label);
        return tabIndicator;
    }
    
	@Override
	public void onTabChanged(String tabId) {
		// Each tab switch hands orientation back to the user's setting.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		TabInfo newTab = tabs.get(tabId);
		// Reselecting the current tab does nothing; an unknown tag leaves newTab null, which only
		// detaches the current fragment.
		if (currentTab != newTab) {
		    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    if (currentTab != null && currentTab.fragment != null) {
	        	ft.detach(currentTab.fragment);
	    	}
		    if (newTab != null) {
			    if (newTab.fragment == null) {
	            	// A tab's fragment is created on its first selection and only reattached after
	            	// that, so it keeps its state.
	            	newTab.fragment = Fragment.instantiate(this, newTab.clazz.getName(), newTab.args);
	            	ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
	        	} else {
	            	ft.attach(newTab.fragment);
	        	}
		    }
		    currentTab = newTab;
		    ft.commit();
		    // Applies the swap at once rather than on a later pass of the main loop.
		    getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (showLogMenu) {
			// Inflates only into an empty menu, so repeated calls do not add a second send-logs
			// item.
			if (! menu.hasVisibleItems()) {
				MenuInflater inflater = getMenuInflater();

				inflater.inflate(R.layout.sendlogmenu, menu);
			}
		} else {
			menu.clear();
		}
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menusendlogs) {
			new AlertDialog.Builder(this)
				.setMessage(R.string.send_logs_verify)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                	@Override
        			public void onClick(DialogInterface dialog, int which) {
                		// The upload runs in LogUploadTask, which gets this activity as its
                		// context.
                		new LogUploadTask(MainActivity.this).execute();
                	}
        		})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
	            .show();
		}        
		return true;
	}

	private static String loadUploadServer() {
		String uploadServer = "https://update.example/service/uploadFile";
		// The app's own files folder: no other app can write a server name there.
		File f = Fido.Instance().getFilesDir();
		File config = new File(f, "MFAC.conf");
		Properties prop = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(config);
			prop.load(fis);
			// A missing file, a read error or a missing key leaves the built-in default address in
			// place; any exception is only logged.
			uploadServer = prop.getProperty("Logs_Upload_Server", uploadServer);
		} catch (final Exception e) {
			Logger.w(TAG, "Could not find MFAC.conf file");
			Logger.w(TAG, e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Logger.e(TAG, "Could not close MFAC.conf file");
					Logger.e(TAG, e);
				}
			}
		}
		return uploadServer;
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from being stopped clears the flag, so the next resume shows the dialog
		// again if the license is still not agreed.
		eulaShown = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first unagreed resume launches the dialog; a later resume with the dialog already
		// shown and the license still not agreed closes this screen.
		if (!eulaShown && ! EulaManager.isEluaAgreed()) {
			try {
				EulaManager.showEulaDialog();
				eulaShown = true;
			} catch (TmException e) {
				if (!isFinishing()) {
					finish();
				}
			}
		} else if (eulaShown && ! EulaManager.isEluaAgreed()) {
			if (! isFinishing()) {
				finish();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a screen opened for a caller thread cancels anything.
		int callerThread = getIntent().getIntExtra("CALLER_THREAD", -1);
		if (callerThread != -1) {
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
	        homeIntent.addCategory(Intent.CATEGORY_HOME);
	        ResolveInfo resolveInfo = getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
	        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	       	// Takes the top activity of the most recent task; if it is the default home launcher,
	       	// the user left for the home screen and the caller's process is canceled.
	       	ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
	       	if (topActivity.getClassName().equals(resolveInfo.activityInfo.name)) {
	       		FidoCancelProcessor.cancelProcess();
	       	}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK selects index 0 and RESULT_CANCELED index 2; other result codes leave the
		// current tab unchanged.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// settings tab
				switchTab(0);
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				// QR capture tab
				switchTab(2);
			}
		}
	}

	public static String getLogTag() {
		return TAG;
	}
}
