/*
 * Appends formatted log lines to one of two files in a logs folder under the app's data directory,
 * switching files when the current one would pass 65535 bytes. init must run first to set the
 * context, package name, folder and saved file index; until then writeLog does nothing. Each write
 * calls checkChangeIndex, which may advance the index, sets isRolled and saves the index, then
 * opens the chosen file to truncate or append. getLogFile reads every .log file back as one byte
 * array.
 */
package com.garletra.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * LoggerFile writes log messages to files in the application's data directory
 */
public final class LoggerFile {

	// LoggerFile rolls between two log files and keeps the index of the "current" one in preferences
	private static boolean isRolled = false;
	private static String mLogDirectoryName = "/logs/";
	private static String mCurrentFileIndex = "currentLogFileIndex";
	private static Context mContext;
	private static File mLogDirectory;
	private static int mFileIndex;
	private static String appPackName;

	static void init(Context context) {
		mContext = context;
		if (context != null) {
			appPackName = mContext.getPackageName();
			// Restores the index saved by checkChangeIndex so a restart keeps the same file; 1
			// when none was saved.
			mFileIndex = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(mCurrentFileIndex, 1); //1 - default;
			mLogDirectory = new File(mContext.getApplicationInfo().dataDir + mLogDirectoryName);
			mLogDirectory.mkdir();
		}
	}

	private static String formatLogMessage(String TAG, String msg) {
		String date = "Date:" + Calendar.getInstance().getTime().toLocaleString();
		String threadId = "ThreadID:" + String.valueOf(Thread.currentThread().getId());
		String tag = "Tag:" + TAG;
		String message = "Message:" + msg;
		return date + " " + threadId + " " + tag + " " + message + "\n";
	}

	private static String getCurrentFile() {
		// Pads single digits, so index 1 gives "<package>.01.log".
		String s = mFileIndex < 10 ? "0" + String.valueOf(mFileIndex) : String.valueOf(mFileIndex);
		return appPackName + "." + s + ".log";
	}

	static void checkChangeIndex(String msg) {
		File file = new File(mLogDirectory, getCurrentFile());
		int length = msg == null ? 0 : msg.length();
		// The check adds only the characters of msg, not the prefix formatLogMessage adds.
		// Example: a 65000-byte file and a 600-character message give 65600, over 65535, so index
		// 1 becomes 2.
		if (file.exists() && file.length() + length > 64 * 1024 - 1) {
			mFileIndex++;
			isRolled = true;
			// Index 2 advances to 3 and wraps to 1, so the older file is reused and truncated by
			// writeLog.
			if (mFileIndex == 3) {
				mFileIndex = 1;
			}
		} else {
			isRolled = false;
		}
		// Saved on every call, rolled or not; commit writes synchronously.
		saveFileIndexToPreferences(mFileIndex);
	}

	private static void saveFileIndexToPreferences(int index) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(mCurrentFileIndex, index);
		editor.commit();
	}

	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// readLine drops line endings, so each line is rejoined with "\n"; on an IOException
			// the text read so far is returned.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	private static String getStringFromFile(File file) throws FileNotFoundException {
		FileInputStream fin = null;
		String ret;
		try {
			fin = new FileInputStream(file);
			ret = convertStreamToString(fin);
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	private static List<File> getListFiles(File parentDir) {
		ArrayList<File> inFiles = new ArrayList<>();
		File[] files = parentDir.listFiles();
		// Sorting by path puts 01 before 02, so files join in index order, not by age.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				inFiles.addAll(getListFiles(file));
			} else {
				if (file.getName().endsWith(".log")) {
					inFiles.add(file);
				}
			}
		}
		return inFiles;
	}

	public static byte[] getLogFile() {
		List<File> listFiles = getListFiles(mLogDirectory);
		int length = 0;
		for (File file : listFiles) {
			length += file.length();
		}
		StringBuilder rez = new StringBuilder(length + 1);
		try {
			for (File file : listFiles) {
				rez.append(getStringFromFile(file));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return rez.toString().getBytes();
	}

	/**
	 * Synchronized on the class so the index check, file choice and write stay together across
	 * threads; always returns 0.
	 */
	private static synchronized int writeLog(String TAG, String msg) {
		if (mContext != null) {
			FileOutputStream fOs = null;
			try {
				// Runs before the file is built because it may change mFileIndex and sets
				// isRolled.
				checkChangeIndex(msg);
				File file = new File(mLogDirectory, getCurrentFile());
				if (isRolled) {
					//	truncate
					fOs = new FileOutputStream(file, false);
				} else {
					fOs = new FileOutputStream(file, true);
				}
				fOs.write(formatLogMessage(TAG, msg).getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fOs != null) {
					try {
						fOs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return 0;
	}

	/**
	 * All level methods below write alike; the level is not recorded in the line.
	 */
	public static int v(String tag, String msg) {
		return writeLog(tag, msg);
	}

	public static int v(String tag, Throwable e) {
		return writeLog(tag, e.toString());
	}

	public static int d(String tag, String msg) {
		return writeLog(tag, msg);
	}

	public static int d(String tag, Throwable e) {
		return writeLog(tag, e.toString());
	}

	public static int i(String tag, String msg) {
		return writeLog(tag, msg);
	}

	public static int i(String tag, Throwable e) {
		return writeLog(tag, e.toString());
	}

	public static int w(String tag, String msg) {
		return writeLog(tag, msg);
	}

	public static int w(String tag, Throwable e) {
		return writeLog(tag, e.toString());
	}

	public static int e(String tag, String msg) {
		return writeLog(tag, msg);
	}

	public static int e(String tag, Throwable e) {
		return writeLog(tag, e.toString());
	}

}
