/*
 * These Robolectric tests drive the notification module's postNotification the way the host does,
 * then inspect the channels and notifications that NotificationManager holds. Every test goes
 * through post. post runs the module, then builds FrontService from the intent the module started
 * and runs its onStartCommand, so checks see the state after both have run. taps collects each
 * value the module hands to its callback. service holds the last service built, and stays null
 * when none was started.
 */
package com.fenverex.unipluginlearn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import io.dcloud.feature.uniapp.HostActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UniNotificationTest {
	private Application app;
	private NotificationManager manager;
	private final List<Object> taps = new ArrayList<>();
	private ServiceController<FrontService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// mediaReceiver is static, so it is cleared here so that a receiver set by an earlier test
		// does not carry into the next one.
		Utils.mediaReceiver = null;
	}

	/** Calls the module as the host does, then runs the service with the intent it started. */
	private String post(String option) {
		UniNotification module = new UniNotification();
		module.mUniSDKInstance = new UniSDKInstance(app);
		String result = module.postNotification(JSON.parseObject(option), taps::add);
		// This pops the next started service intent from the shadow's queue. It is null when the
		// module started none, as happens on a missing file.
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) {
			service = Robolectric.buildService(FrontService.class, started).create();
			// The service must ask to have its intent redelivered. The flags argument is 0 and the
			// start id is 1.
			assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(started, 0, 1));
		}
		return result;
	}

	/**
	 * Utils.cpNotificationSmallIcon copies the small icon into the cache folder. Its path serves
	 * as an existing image for the largeIcon, bigPicture and button options.
	 */
	private String icon() {
		Utils.cpNotificationSmallIcon(app);
		return app.getCacheDir() + "/" + Utils.UNI_NOTIFICATION_SMALL_ICON;
	}

	@Test
	public void plainPostShowsTitleAndTextAndOpensLauncher() {
		assertEquals("success", post("{\"title\":\"Hello\",\"text\":\"World\"}"));

		assertTrue(new File(app.getCacheDir(), Utils.UNI_NOTIFICATION_SMALL_ICON).length() > 0);
		// With no channelId or notificationId, the defaults are channel "uniNotification1", named
		// "uniNotification", and notification id 1.
		assertEquals("uniNotification", manager.getNotificationChannel("uniNotification1").getName());
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("World", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(notification.getSmallIcon());
		// With no toActivityName, tapping the notification opens HostActivity.
		assertEquals(HostActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void optionsReachNotificationAndNewChannel() throws Exception {
		// The sound path must name an existing file, or the module returns an error instead of
		// "success".
		File sound = File.createTempFile("ring", ".ogg");
		assertEquals("success", post("{\"notificationId\":7,\"channelId\":\"c7\",\"channelName\":\"Seven\","
				+ "\"channelDesc\":\"desc\",\"channelPriority\":2,\"isVibration\":true,\"vibrationPatternArr\":[0,100],"
				+ "\"lightColorArr\":[255,1,2,3],\"sound\":\"" + sound + "\",\"largeIcon\":\"" + icon() + "\","
				+ "\"bigPicture\":\"" + icon() + "\",\"bigText\":\"long\",\"inboxArr\":[\"a\",\"b\"],\"badgeNumber\":4,"
				+ "\"progressMax\":100,\"when\":1234,\"isShowWhen\":true,\"timeoutAfter\":5000,\"category\":\"alarm\","
				+ "\"smallIconColorArr\":[255,10,20,30],\"priority\":2,\"toActivityName\":\"android.app.Activity\"}"));

		NotificationChannel channel = manager.getNotificationChannel("c7");
		assertEquals("Seven", channel.getName());
		assertEquals("desc", channel.getDescription());
		// channelPriority 2 becomes importance IMPORTANCE_LOW, whose value is also 2.
		assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
		assertTrue(channel.shouldVibrate());
		assertArrayEquals(new long[] {0, 100}, channel.getVibrationPattern());
		assertEquals(Color.argb(255, 1, 2, 3), channel.getLightColor());
		assertEquals(sound.getPath(), channel.getSound().getPath());

		Notification notification = shadowOf(manager).getNotification(7);
		assertNotNull(notification.getLargeIcon());
		// bigText, bigPicture and inboxArr are all given, and InboxStyle is the template that ends
		// up applied.
		assertEquals(Notification.InboxStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
		assertEquals(4, notification.number);
		assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		// Giving only progressMax leaves the current progress at 0.
		assertEquals(0, notification.extras.getInt(Notification.EXTRA_PROGRESS));
		assertEquals(1234, notification.when);
		assertEquals(5000, notification.getTimeoutAfter());
		assertEquals("alarm", notification.category);
		assertEquals(Color.argb(255, 10, 20, 30), notification.color);
		// priority 2 maps to PRIORITY_MAX, whose value is 2.
		assertEquals(Notification.PRIORITY_MAX, notification.priority);
		assertEquals("android.app.Activity",
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		assertEquals("success", post("{\"notificationId\":8,\"channelId\":\"c7\",\"channelName\":\"Other\"}"));
		// Reusing channelId c7 with a different channelName keeps the stored name "Seven".
		assertEquals("Seven", manager.getNotificationChannel("c7").getName());
	}

	@Test
	public void missingFileIsNamedAndNoServiceStarts() {
		String missing = app.getCacheDir() + "/missing.png";
		// Each error message names the option followed by the missing path. The other three
		// options are checked the same way.
		assertEquals("smallIcon文件不存在: " + missing, post("{\"smallIcon\":\"" + missing + "\"}"));
		assertEquals("largeIcon文件不存在: " + missing, post("{\"largeIcon\":\"" + missing + "\"}"));
		assertEquals("bigPicture文件不存在: " + missing, post("{\"bigPicture\":\"" + missing + "\"}"));
		assertEquals("sound文件不存在: " + missing, post("{\"sound\":\"" + missing + "\"}"));
		// Since each post returned an error, no service intent was started and service is still
		// null.
		assertNull(service);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}

	@Test
	public void frontServiceGoesForeground() {
		assertEquals("success", post("{\"isFrontService\":true,\"notificationId\":3,\"title\":\"Up\"}"));
		// FrontService called startForeground with the notification's id, 3.
		assertEquals(3, shadowOf(service.get()).getLastForegroundNotificationId());
		assertEquals("Up", shadowOf(service.get()).getLastForegroundNotification()
				.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void mediaButtonTapReachesCallbackOnce() throws Exception {
		// Each entry of btnArr is an icon path followed by a button title.
		String media = "{\"isMedia\":true,\"btnArr\":[[\"" + icon() + "\",\"Prev\"],[\"" + icon() + "\",\"Next\"]]}";
		post(media);
		// Posting the same media notification twice is done on purpose. The single tap below must
		// still reach the callback only once.
		post(media);
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals("Prev", notification.actions[0].title.toString());
		assertEquals("Next", notification.actions[1].title.toString());
		assertEquals(Notification.MediaStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
		// Rebuilding the content view shows that the MediaStyle layout with these actions can be
		// inflated.
		assertNotNull(Notification.Builder.recoverBuilder(app, notification).createContentView());

		// Tapping action index 1 ("Next") hands the value 1 to the callback.
		notification.actions[1].actionIntent.send();
		// Idling the main looper delivers the broadcast sent by the tapped action.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(1), taps);

		post(media);
		shadowOf(manager).getNotification(1).actions[0].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// After a third post, tapping "Prev" adds 0. Each tap adds exactly one entry.
		assertEquals(List.of(1, 0), taps);
	}

	@Test
	public void cancelRemovesOneOrAll() {
		post("{\"notificationId\":5}");
		// With no notificationId, this notification gets the default id 1.
		post("{}");
		post("{\"notificationId\":6}");
		assertEquals("success", post("{\"isCancel\":true,\"notificationId\":5}"));
		assertNull(shadowOf(manager).getNotification(5));
		// isCancel without a notificationId cancels id 1 only, so id 6 stays.
		post("{\"isCancel\":true}");
		assertNull(shadowOf(manager).getNotification(1));
		assertNotNull(shadowOf(manager).getNotification(6));
		post("{\"isCancelAll\":true}");
		assertFalse(shadowOf(manager).getAllNotifications().iterator().hasNext());
	}
}
