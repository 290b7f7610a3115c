/*
 * Builds and posts an Android notification from a JSON request that UniNotification puts in the
 * start intent. onStartCommand parses the JSON into NotificationParam and hands it to
 * postNotification. postNotification reuses or creates the notification channel, fills a
 * NotificationCompat builder option by option, and posts the result either as this service's
 * foreground notification or as a plain one. For media notifications it adds one button per btnArr
 * row, and each button fires a package-local broadcast that MediaReceiver turns into a JS callback
 * call. It writes the shared Utils.UNI_MEDIA_BROAD action and Utils.mediaReceiver, which
 * MediaReceiver later reads and clears.
 */
package com.fenverex.unipluginlearn;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Arrays;

public class FrontService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started through startService; binding is not offered, so a bind
		// request gets this exception.
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(Utils.LOG_TAG, "前台服务启动");
		// The extra holds the NotificationParam that UniNotification.postNotification serialized,
		// and a redelivered intent brings the same string back.
		String joStr = intent.getStringExtra("joStr");
		
		// Fields missing from the JSON keep the defaults declared in NotificationParam, such as
		// channelId and priority.
		NotificationParam notificationParam = JSONObject.parseObject(joStr, NotificationParam.class);
		
		// 创建通知
		postNotification(getApplicationContext(), notificationParam);
		
		// A restart after the system kills the service gets the last request back and posts it again.
		return START_REDELIVER_INTENT;
	}
	
	/**
	 * The broadcast action is set first because both the button intents and the receiver filter
	 * below read it; for a package com.example.app it becomes com.example.app.uniMedia.
	 */
	public void postNotification(Context context, NotificationParam notificationParam) {
		// 动态指定广播地址
		Utils.UNI_MEDIA_BROAD = context.getPackageName() + ".uniMedia";
		// 获取参数
		int id = notificationParam.notificationId != null ? notificationParam.notificationId : 1;
		// 创建 notification manager
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// 先尝试找下渠道，没有就自己创建
		NotificationChannelCompat channelCompat = notificationManager.getNotificationChannelCompat(notificationParam.channelId);
		// Importance, vibration, lights and sound are only applied when no channel with this
		// channelId exists yet, so a later request with the same id and different values keeps the
		// old channel settings.
		if (channelCompat == null) {
			Log.i(Utils.LOG_TAG, "没有指定渠道，创建");
			NotificationChannelCompat.Builder builder = new NotificationChannelCompat.Builder(
					notificationParam.channelId,
					notificationParam.channelPriority
			);
			builder.setShowBadge(true);
			builder.setName(notificationParam.channelName);
			builder.setDescription(notificationParam.channelDesc);
			builder.setVibrationEnabled(notificationParam.isVibration);
			if (notificationParam.vibrationPatternArr != null) {
				builder.setVibrationPattern(notificationParam.vibrationPatternArr);
			}
			if (notificationParam.lightColorArr != null) {
				builder.setLightsEnabled(true);
				// Color.argb takes alpha, red, green, blue, so the array needs at least four
				// values in that order; [255, 130, 84, 202] gives an opaque color with red 130,
				// green 84 and blue 202.
				builder.setLightColor(Color.argb(
						notificationParam.lightColorArr[0],
						notificationParam.lightColorArr[1],
						notificationParam.lightColorArr[2],
						notificationParam.lightColorArr[3]
				));
			}
			if (notificationParam.sound != null) {
				builder.setSound(Uri.fromFile(new File(notificationParam.sound)), null);
			}
			notificationManager.createNotificationChannel(builder.build());
		}
		// 创建主体
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationParam.channelId)
				.setContentTitle(notificationParam.title)
				.setContentText(notificationParam.text);
		// 设置优先级
		builder.setPriority(notificationParam.priority);
		// 设置小图标
		builder.setSmallIcon(IconCompat.createWithBitmap(BitmapFactory.decodeFile(notificationParam.smallIcon)));
		// 设置大图标
		if (notificationParam.largeIcon != null) {
			builder.setLargeIcon(BitmapFactory.decodeFile(notificationParam.largeIcon));
		}
		// 设置bigText样式
		if (notificationParam.bigText != null) {
			// Each setStyle call replaces the previous style, so when several are given the last
			// one applied wins: inbox over bigPicture over bigText, and the media style over all
			// of them.
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationParam.bigText));
		}
		// 设置bigPicture样式
		if (notificationParam.bigPicture != null) {
			builder.setStyle(new NotificationCompat.BigPictureStyle()
					.bigPicture(BitmapFactory.decodeFile(notificationParam.bigPicture))
					.bigLargeIcon(null)
			);
		}
		// 设置角标数字
		if (notificationParam.badgeNumber != null) {
			builder.setNumber(notificationParam.badgeNumber);
		}
		// 设置声音
		if (notificationParam.sound != null) {
			// The sound is also set on the notification itself, which is where Android versions
			// without channels take it from.
			builder.setSound(Uri.fromFile(new File(notificationParam.sound)));
		}
		// 设置点击效果。不论点何处都先跳转到应用中
		builder.setContentIntent(PendingIntent.getActivity(
				context, 0,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
				PendingIntent.FLAG_IMMUTABLE
		));
		// 如果指定了，点击通知直接跳转到指定的activity上去
		if (notificationParam.toActivityName != null) {
			try {
				Intent intentActivity = new Intent(context, Class.forName(notificationParam.toActivityName));
				intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// This replaces the launcher intent set above, and both use request code 0. The
				// flags clear the existing task before the named activity opens, and the name must
				// be a fully qualified class name.
				builder.setContentIntent(PendingIntent.getActivity(context, 0, intentActivity, PendingIntent.FLAG_IMMUTABLE));
			} catch (ClassNotFoundException e) {
				Log.e(Utils.LOG_TAG, "没有指定的activity name，请检查");
			}
		}
		// 设置进度条
		if (notificationParam.progressMax != null) {
			Log.i(Utils.LOG_TAG, notificationParam.progressMax + ", " + notificationParam.progressCurrent + ", " + notificationParam.progressAnimation);
			// progressAnimation set null from JSON makes unboxing throw here.
			builder.setProgress(notificationParam.progressMax, notificationParam.progressCurrent, notificationParam.progressAnimation);
		}
		// 设置时间在右上角展示
		if (notificationParam.isShowWhen != null) {
			builder.setShowWhen(notificationParam.isShowWhen);
		}
		// 设置指定时间
		if (notificationParam.when != null) {
			builder.setWhen(notificationParam.when);
		}
		// 设置多长时间后自动消失(ms)
		if (notificationParam.timeoutAfter != null) {
			builder.setTimeoutAfter(notificationParam.timeoutAfter);
		}
		// 设置其所属的通知分类
		if (notificationParam.category != null) {
			builder.setCategory(notificationParam.category);
		}
		// 设置小图标背景色
		if (notificationParam.smallIconColorArr != null) {
			builder.setColorized(true);
			builder.setColor(Color.argb(
					notificationParam.smallIconColorArr[0],
					notificationParam.smallIconColorArr[1],
					notificationParam.smallIconColorArr[2],
					notificationParam.smallIconColorArr[3]
			));
		}
		// inbox形式
		if (notificationParam.inboxArr != null) {
			NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
			for (String str : notificationParam.inboxArr) {
				style.addLine(str);
			}
			builder.setStyle(style);
		}
		if (notificationParam.isMedia) {
			// btnArr must be non-null when isMedia is true. Each row is the icon file path and the
			// button title. The index i becomes both the request code and the "media" extra, so each
			// button gets its own PendingIntent.
			for (int i = 0; i < notificationParam.btnArr.length; i++) {
				Intent broadcastReceiverIntent = new Intent().setAction(Utils.UNI_MEDIA_BROAD)
						.setPackage(context.getPackageName())
						.putExtra("media", i);
				// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code,
				// so a repost of button 1 carries the current intent with media set to 1.
				PendingIntent broadcastPendingIntent = PendingIntent.getBroadcast(
						context,
						i,
						broadcastReceiverIntent,
						PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
				);
				// 创建媒体按钮
				NotificationCompat.Action actionBtn = new NotificationCompat.Action.Builder(
						IconCompat.createWithBitmap(BitmapFactory.decodeFile(notificationParam.btnArr[i][0])),
						notificationParam.btnArr[i][1],
						broadcastPendingIntent
				).build();
				builder.addAction(actionBtn);
			}
			// 展示到锁屏界面
			builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			// 媒体样式。第0，1，2个按钮在收起状态下显示 (only those that exist)
			androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(
					Arrays.copyOf(new int[] {0, 1, 2}, Math.min(3, notificationParam.btnArr.length)));
			// With three or more buttons the compact view shows indexes 0, 1 and 2; with two
			// buttons copyOf trims the array to {0, 1}.
			builder.setStyle(mediaStyle);
			// 注册广播器
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Utils.UNI_MEDIA_BROAD);
			// Only one receiver waits at a time; it unregisters itself after its first broadcast.
			if (Utils.mediaReceiver == null) {
				Utils.mediaReceiver = new MediaReceiver();
				// The receiver is registered on the context passed in, which is the application
				// context here; with RECEIVER_NOT_EXPORTED and setPackage above, only broadcasts
				// from this app reach it.
				ContextCompat.registerReceiver(context, Utils.mediaReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
			}
		}
		// 最后发通知
		if (notificationParam.isFrontService) {
			Log.i(Utils.LOG_TAG, "创建前台服务通知");
			// This ties the notification to this service and keeps the service in the foreground
			// under the same id.
			startForeground(id, builder.build());
		} else {
			Log.i(Utils.LOG_TAG, "创建前台普通通知");
			// Posting again with the same id replaces the existing notification instead of adding
			// another.
			notificationManager.notify(id, builder.build());
		}
	}
}
