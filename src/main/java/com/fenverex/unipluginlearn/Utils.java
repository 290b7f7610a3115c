/*
 * Holds constants and process-wide static state shared by the plugin classes: the log tag, the
 * small-icon file name, the media broadcast action, the JS callback stored by UniNotification and
 * the waiting MediaReceiver. cpNotificationSmallIcon copies the bundled icon from assets into the
 * cache directory.
 */
package com.fenverex.unipluginlearn;

import android.content.Context;
import android.util.Log;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.FileOutputStream;
import java.io.InputStream;

public class Utils {
	public static final String LOG_TAG = "uniPlugin";

	public static final String UNI_NOTIFICATION_SMALL_ICON = "uniNotificationSmallIcon.png";

	/**
	 * This is null until FrontService.postNotification first runs; after that it is the package
	 * name plus ".uniMedia".
	 */
	public static String UNI_MEDIA_BROAD;
	
	public static UniJSCallback uniJSCallback;

	/**
	 * The media receiver that is registered and waiting for a tap, or null.
	 */
	public static MediaReceiver mediaReceiver;

	public static void cpNotificationSmallIcon(Context context) {
		try {
			InputStream inputStream = context.getAssets().open("img/" + UNI_NOTIFICATION_SMALL_ICON);
			FileOutputStream fileOutputStream = new FileOutputStream(context.getCacheDir() + "/" + UNI_NOTIFICATION_SMALL_ICON);
			int length = inputStream.available();
			byte[] b = new byte[length];
			inputStream.read(b, 0, length);
			fileOutputStream.write(b, 0, length);
			fileOutputStream.flush();
			fileOutputStream.close();
			inputStream.close();
		} catch (Exception e) {
			Log.e(LOG_TAG, "复制小图标失败: " + e.getMessage());
		}
	}
}
