/*
 * Provides static helpers for comparing versions, formatting and scaling byte sizes, checking free
 * storage and network state, hiding the soft keyboard and reading the app's version code.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.sync.AnalyticsCallerHolder;

import java.io.IOException;
import java.util.regex.Pattern;

public abstract class AppUtil {

	public static boolean isNewerVersion(String incomingVersion, String savedVersion, String delims, int size) {
		Log.d("Compare Version", "incoming->" + incomingVersion + " --- saved->" + savedVersion);
		// Each part is right-padded to the same width so that a plain string comparison orders the
		// versions numerically. With "." and size 3, "1.10" becomes "  1 10" and "1.9" becomes "
		// 1  9". A space sorts below '1', so 1.10 counts as newer.
		incomingVersion = padSplitParts(incomingVersion, delims, size);
		savedVersion = padSplitParts(savedVersion, delims, size);

		int compare = incomingVersion.compareTo(savedVersion);
		boolean isNew = false;

		// Equal versions (compare is 0) and older incoming versions both give false.
		if (compare >= 0){ 
			isNew = (compare > 0);
		}
		
		Log.d("Compare Version", "Result->" + isNew);
		return isNew;
	}
	
	// Splits on the literal delimiter and right-aligns each part to padSize characters
	public static String padSplitParts(String seq, String delimiters, int padSize) {
		// LITERAL makes the delimiter match as plain text, so "." splits on dots rather than on
		// any character.
		String[] parts = Pattern.compile(delimiters, Pattern.LITERAL)
				.split(seq);

		StringBuilder buf = new StringBuilder();

		for (String s : parts) {
			buf.append(String.format("%" + (padSize) + "s", s));
		}
		return buf.toString();
	}
	
	public static void hideKeyboard(Context context, View v){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static String formatSize(long size) {
		String suffix = null;

		// The value is divided by 1024 at most twice, and integer division drops the remainder.
		// For example, 1536000 bytes becomes 1500 KB and then "1MB", and gigabyte sizes stay in
		// MB.
		if (size >= 1024) {
			suffix = "KB";
			size /= 1024;
			if (size >= 1024) {
				suffix = "MB";
				size /= 1024;
			}
		}

		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

		// Commas are inserted every three digits from the right. For example, 1023 bytes gives
		// "1,023" with no suffix.
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0) {
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}

		if (suffix != null)
			resultBuffer.append(suffix);
		return resultBuffer.toString();
	}
	
	/**
	 * Scales the same way as formatSize but returns only the number: KB, or MB once the KB value
	 * reaches 1024. The unit is not returned.
	 */
	public static long scaleBytes(long bytes) {
		long scaled = bytes;
		if (scaled >= 1024) {
			scaled /= 1024;
			if (scaled >= 1024) {
				scaled = scaled /= 1024;
			}
		}
		return scaled;
	}
	
	public static String dotsToUnderscores(String key){
		return key.replace(".", "_");
	}
	
	public static String getFilesDirPath(Context context) {
		String path;
		try {
			path = context.getFilesDir().getCanonicalPath();
		} catch (IOException e) {
			path = "";
		}
		return path;
	}
	
	public static String getAppVersion(Context context) {
		String appVersion = null;
		PackageInfo packageInfo = null;

		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Util", "Caught Exception in getCurrentApplicationVersion!", e);
			AnalyticsCallerHolder.getInstance().getAnalyticsCaller().onEvent("EXCEPTION", null, e, "Util");
		}

		// Returns null when the package lookup fails; otherwise returns the integer versionCode as
		// text.
		if (packageInfo != null) {
			appVersion = String.valueOf(packageInfo.versionCode);
		}

		return appVersion;
	}
	
	public static long getAvailableStorage(Context context) {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long availableBlocks, blockSize;
		long result;

		blockSize = stat.getBlockSizeLong();
		availableBlocks = stat.getAvailableBlocksLong();

		// Multiplying the block count by the block size gives the free bytes on the data
		// partition, which scaleBytes then turns into KB or MB.
		result = scaleBytes(availableBlocks * blockSize);

		return result;
	}
	
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// Gives false when there is no active network or when the active one is not connected.
		return ((activeNetworkInfo != null) && activeNetworkInfo.isConnected());
	}
	
}
