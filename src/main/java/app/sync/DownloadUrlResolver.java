/*
 * Picks the URL to show for a named component from a version check's component list. For a
 * matching entry with method 1 or 4, the result is a privacy.html page under the app's files
 * directory when the entry's version equals the version saved in preferences under that name;
 * otherwise it is the entry's remote ref. Method 2 takes the ref as is, and other methods leave
 * the URL unchanged. Each match overwrites the result, so the last matching entry wins, and any
 * exception keeps the URL set before it.
 */
package app.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import config.ComponentInfo;
import app.util.AppUtil;

import java.io.File;
import java.util.ArrayList;

public abstract class DownloadUrlResolver {

	public static String getUrl(Context context, ArrayList<ComponentInfo> list, String componentName, String subFolder, String defaultUrl, Boolean get) {
		// Returns the local page of a downloaded component, its remote ref, or the default URL
		Log.d("DownloadInfo", "Get URL" + defaultUrl);
		try {
			if (list != null && !list.isEmpty()) {
				for (ComponentInfo component : list) {
					if (component.getName().equalsIgnoreCase(componentName)) {
						switch (component.getMethod()) {
						case 1:
							String version = app.util.PreferenceHelper.getString2(context, component.getName(), "");
							// Only the part before the first ";;" is compared, so "1.2.0;;x" gives
							// "1.2.0"; a missing preference yields "", which matches only an empty
							// version.
							String[] componentVersion = version.split(";;");
							version = componentVersion[0];
							if (component.getVersion().equalsIgnoreCase(version)) {
								if (subFolder == null || TextUtils.isEmpty(subFolder))
									subFolder = componentName;
								else
									subFolder = componentName + File.separator + subFolder;
								defaultUrl = "file://" + AppUtil.getFilesDirPath(context.getApplicationContext()) + File.separator + subFolder
										+ File.separator + "privacy.html";
							} else {
								// A null ref keeps the URL from before, which is the default or an
								// earlier match.
								if (component.getRef() != null) {
									defaultUrl = component.getRef();
								}
							}
							break;

						case 2:
							// Unlike methods 1 and 4, a null ref replaces the URL here.
							defaultUrl = component.getRef();
							break;

						case 4:
							String data = app.util.PreferenceHelper.getString2(context, component.getName(), "");
							String[] componentData = data.split(";;");
							String savedVersion = componentData[0];
							String incomingVersion = component.getVersion();
							Log.d("DownloadInfo", "Data->" + data);
							Log.d("DownloadInfo", "savedVer->" + savedVersion + " ... incomingVer->" + incomingVersion);
							if (incomingVersion.equalsIgnoreCase(savedVersion)) {
								if (subFolder == null || TextUtils.isEmpty(subFolder))
									subFolder = componentName;
								else
									subFolder = componentName + File.separator + subFolder;
								defaultUrl = "file://" + AppUtil.getFilesDirPath(context.getApplicationContext()) + File.separator + subFolder
										+ File.separator + "privacy.html";
							} else {
								if (component.getRef() != null) {
									defaultUrl = component.getRef();
								}
							}
							break;

						default:
							break;
						}
					}

				}
			}
		} catch (Exception e) {
			Log.e("DownloadInfo", "Exception in getURL", e);
		}
		Log.d("Result", String.valueOf(defaultUrl));
		return defaultUrl;
	}

}
