/*
 * Looks up a configuration value by key, parsing a properties file on every call and falling back
 * to a supplied map when the file is null, missing or unreadable, or lacks the key. Read errors
 * are logged rather than thrown.
 */
package com.garletra.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class AppConfManager {
	private static final String TAG = AppConfManager.class.getSimpleName();

	private HashMap<String, String> mDefaultMap = null;
	private File mFile = null;
	
	public AppConfManager(HashMap<String, String> aDefaultMap, File aFile) {
		mFile = aFile;
		mDefaultMap = aDefaultMap;
	}
	
	public AppConfManager(HashMap<String, String> aDefaultMap, String aFilePath) {
        mFile = (aFilePath == null) ? null : new File(aFilePath);
		mDefaultMap = aDefaultMap;
	}
	
	public String get(String aKey) {
		String ret = null;
		if (mFile != null) {
			FileInputStream fi = null;
			try {
				Properties prop = new Properties();
				// The file is reopened on each call, so edits to it are seen without recreating
				// the manager.
				fi = new FileInputStream(mFile);
				prop.load(fi);
				
				ret = prop.getProperty(aKey);
			} catch (FileNotFoundException e) {
				Logger.e(TAG, e);
			} catch (IOException e) {
				Logger.e(TAG, e);
			} finally {
				if (fi != null) {
					try {
						fi.close();
					} catch (IOException e) {
						Logger.e(TAG, e);
					}
				}
			}
		}
		// A value found in the file always wins over the map; with a null map a missing key yields
		// null.
		if ((ret == null) && (mDefaultMap != null)) ret = mDefaultMap.get(aKey);
		return ret;
	}
}
