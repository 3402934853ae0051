/*
 * Shows a web page inside a WebView, with back, forward and reload items in the action bar. The
 * address comes from the intent extra online_url. While a page loads, any address that the
 * allowed-domain regex resource does not match is stopped and handed to another app through
 * ACTION_VIEW. Each finished page updates the three items from the WebView history, and
 * onOptionsItemSelected drives the same WebView. The items and icons exist only once
 * onCreateOptionsMenu has run, so the page callbacks check them for null first.
 */
package com.garletra.android.framework.ui;

import android.support.v7.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.garletra.android.utils.Logger;
import com.dorrotro.mfac.service.resources.R;

public class WebHelpActivity extends ActionBarActivity {

	final static String TAG = WebHelpActivity.class.getSimpleName();

	WebView webView;
	/**
	 * Null until onCreateOptionsMenu runs, which can be after the first page callbacks;
	 * onPageFinished skips each item while it is null.
	 */
	MenuItem backItem;
	MenuItem forwardItem;
	MenuItem refreshItem;
	/**
	 * Built in onCreateOptionsMenu as 30 by 30 pixel copies of the drawable resources;
	 * onPageFinished switches between the enabled and disabled versions.
	 */
	Drawable backIcon;
	Drawable backDisabledIcon;
	Drawable forwardIcon;
	Drawable forwardDisabledIcon;
	Drawable reloadIcon;
	private Drawable reloadDisabledIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_help_view15);

		// With DISPLAY_SHOW_CUSTOM as both value and mask, only that one flag changes, and it is
		// turned on; the other display options keep their state.
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);

		webView = (WebView) findViewById(R.id.web_help_view1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// String.matches needs the regex to match the whole URL, not just part of it, so
				// the pattern has to cover the scheme and path as well.
				if(!url.matches(getResources().getString(R.string.allowed_webview_domain_regex)))
				{
					// Stops the WebView before it leaves the current page, then offers the address
					// to whichever app handles ACTION_VIEW; if no app does, the error is only
					// logged.
					view.stopLoading();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					try
					{
						intent.setData(uri);
						startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						Logger.d(TAG, "error opening browser");
					}
				}
				else
				{
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(webView, url);

				if(backItem != null) {
					if(view.canGoBack()) {
						backItem.setEnabled(true);
						backItem.setIcon(backIcon);
						backItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
					} else {
						backItem.setEnabled(false);
						backItem.setIcon(backDisabledIcon);
						backItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
					}
				}
				
				if(forwardItem != null) {
					if(view.canGoForward()) {
						forwardItem.setEnabled(true);
						forwardItem.setIcon(forwardIcon);
						forwardItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
					} else {
						forwardItem.setEnabled(false);
						forwardItem.setIcon(forwardDisabledIcon);
						forwardItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
					}
				}
				
				// Refresh starts disabled in onCreateOptionsMenu and is enabled by a finished
				// page; nothing here disables it again.
				if(refreshItem != null) {
					refreshItem.setEnabled(true);
					refreshItem.setIcon(reloadIcon);
					refreshItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}

			}
		});

		Bundle bundle = this.getIntent().getExtras();

		String onlineurl = bundle == null ? null : bundle.getString("online_url");

		// A missing extras bundle, a missing key and an empty string all lead to the inline notice
		// instead of a network load.
		if (onlineurl != null && !"".equals(onlineurl)) {
			webView.loadUrl(onlineurl);
		} else {
			webView.loadData(
					"<html><body>Proper value wasn't sent from the App</body></html>",
					"text/html", "UTF-8");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web_help_actions, menu);
		// Each icon is rescaled to 30 by 30 pixels with filtering, whatever the screen density.
		backIcon = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(getDrawableBitmap(R.drawable.icon_back),
				30, 30, true));
		backDisabledIcon = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(getDrawableBitmap(R.drawable.icon_back_disabled),
				30, 30, true));

		forwardIcon = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(getDrawableBitmap(R.drawable.icon_forward),
				30, 30, true));
		forwardDisabledIcon = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(getDrawableBitmap(R.drawable.icon_forward_disabled),
				30, 30, true));

		reloadIcon = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(getDrawableBitmap(R.drawable.icon_reload),
				30, 30, true));
		reloadDisabledIcon = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(getDrawableBitmap(R.drawable.icon_reload_disabled),
				30, 30, true));
		
		backItem = menu.findItem(R.id.back);
		backItem.setIcon(backDisabledIcon);
		backItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		backItem.setEnabled(false);
		
		refreshItem = menu.findItem(R.id.refresh);
		refreshItem.setIcon(reloadDisabledIcon);
		refreshItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		refreshItem.setEnabled(false);
		
		
		forwardItem = menu.findItem(R.id.forward);
		forwardItem.setIcon(forwardDisabledIcon);
		forwardItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		forwardItem.setEnabled(false);
		
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();

		if (id == R.id.back) {
			if (webView.canGoBack()) {
				webView.goBack();
			}
		}else if (id == R.id.refresh) {
			webView.reload();
		} else if (id == R.id.forward) {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		}
		

		// Back and forward do nothing at either end of the history; every item, handled here or
		// not, still returns the superclass result.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The resource must be a BitmapDrawable; any other drawable type fails the cast with
	 * ClassCastException.
	 */
	private Bitmap getDrawableBitmap(int resourceId) {
		BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources()
				.getDrawable(resourceId);
		return bitmapDrawable.getBitmap();
	}
}
