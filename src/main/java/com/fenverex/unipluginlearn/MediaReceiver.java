/*
 * Receives a media-button broadcast and passes the button index to the JS callback stored in
 * Utils, keeping that callback alive. It then unregisters itself and clears Utils.mediaReceiver.
 */
package com.fenverex.unipluginlearn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MediaReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(Utils.LOG_TAG, "接收到广播: " + intent.getIntExtra("media", 0));
		int media = intent.getIntExtra("media", 0);
		// 以上就取到了点击事件，下面通过保持存活的js回调传回去
		Utils.uniJSCallback.invokeAndKeepAlive(media);
		// 干完事后，取消这次的注册
		context.unregisterReceiver(this);
		Utils.mediaReceiver = null;
	}
}
