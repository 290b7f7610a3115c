/*
 * Each test plays the host's part for one plug-in and prints the outcome, so it can be tried by
 * hand with -D properties, each of which has a default. notification posts through the module,
 * runs any started FrontService, and prints every active notification. blur and lottie apply JSON
 * props through setProps, then print the view state or the logged events. perf merges one report
 * and prints the stored records. show and events are the shared helpers.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.fenverex.unipluginlearn.FrontService;
import com.fenverex.unipluginlearn.UniNotification;
import com.jallavel.snplugin.blur.BlurComponent;
import com.jallavel.snplugin.lottie.LottieComponent;
import com.xiaomi.perf.PerfStore;
import com.xiaomi.report.data.BaseReport;
import com.xiaomi.report.data.PerfReport;

import io.alterac.blurkit.BlurLayout;
import io.dcloud.feature.uniapp.HostActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Plays the uni-app host's part for each plug-in, on input given as system properties; run one
 * part with mvn test -Dtest='HostExample#notification' (or #blur, #lottie, #perf).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void notification() throws Exception {
    UniNotification module = new UniNotification();
    module.mUniSDKInstance = new UniSDKInstance(app);
    String option = System.getProperty("option", "{\"title\":\"Hello\",\"text\":\"World\"}");
    System.out.println("postNotification: " + module.postNotification(JSON.parseObject(option),
        data -> System.out.println("callback: " + data)));
    // The service is built only when the module started one; a failed post starts none.
    Intent started = shadowOf(app).getNextStartedService();
    Service service = started == null ? null : Robolectric.buildService(FrontService.class, started).create().get();
    if (service != null) {
      service.onStartCommand(started, 0, 1);
    }
    NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    for (StatusBarNotification showing : manager.getActiveNotifications()) {
      Notification notification = showing.getNotification();
      StringBuilder actions = new StringBuilder();
      // actions is null for a notification without buttons, and the loop then runs zero times.
      for (int i = 0; notification.actions != null && i < notification.actions.length; i++) {
        actions.append(i == 0 ? "" : ", ").append(notification.actions[i].title);
      }
      System.out.println("notification " + showing.getId() + ": " + notification.extras.get(Notification.EXTRA_TITLE)
          + " / " + notification.extras.get(Notification.EXTRA_TEXT) + ", actions [" + actions + "], foreground "
          + (service != null && shadowOf(service).getLastForegroundNotificationId() == showing.getId()));
      if (System.getProperty("tap") != null) {
        // The tap property is an index into actions and is applied to every active notification.
        notification.actions[Integer.parseInt(System.getProperty("tap"))].actionIntent.send();
        // Idling delivers the tap broadcast so that the callback's output is printed.
        shadowOf(Looper.getMainLooper()).idle();
      }
    }
  }

  @Test
  public void blur() throws Exception {
    BlurComponent component = new BlurComponent(new UniSDKInstance(show()), null, null);
    setProps(component, System.getProperty("blur", "{\"radius\":10,\"cornerRadius\":8,\"downscaleFactor\":0.2,\"alpha\":0.8,\"fps\":30}"));
    component.startBlur();
    BlurLayout view = component.getHostView();
    System.out.println("radius " + view.getBlurRadius() + ", cornerRadius " + view.getCornerRadius() + ", downscaleFactor "
        + view.getDownscaleFactor() + ", alpha " + view.getAlpha() + ", fps " + view.getFPS() + ", blurring " + view.isBlurring());
  }

  @Test
  public void lottie() throws Exception {
    HostActivity activity = show();
    Files.writeString(new File(activity.getFilesDir(), "anim.json").toPath(),
        "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":10,\"h\":10,\"layers\":[]}");
    LottieComponent component = new LottieComponent(new UniSDKInstance(activity), null, null);
    activity.setContentView(component.getHostView());
    String props = System.getProperty("lottie", "{\"autoPlay\":true,\"src\":\"anim.json\"}");
    setProps(component, props);
    // The prefix "load {detail={success" matches a load that succeeded or failed, but not the
    // loading event.
    String last = JSON.parseObject(props).getBooleanValue("autoPlay") ? "finish" : "load {detail={success";
    // The loop waits at most 300 rounds of 10 ms real sleep plus 50 ms of looper time, which is
    // about 3 s real and 15 s simulated.
    for (int i = 0; i < 300 && events().stream().noneMatch(event -> event.startsWith(last)); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    events().forEach(event -> System.out.println("event " + event));
  }

  @Test
  public void perf() {
    String file = System.getProperty("perf", "target/perf.txt");
    // The six comma-separated fields go in order: category, tag, reportType, code, successCount,
    // failureCount. A tag therefore cannot contain a comma.
    String[] fields = System.getProperty("report", "1,demo,2,200,3,1").split(",");
    PerfReport report = new PerfReport();
    report.category = Integer.parseInt(fields[0]);
    report.tag = fields[1];
    report.reportType = Integer.parseInt(fields[2]);
    report.code = Integer.parseInt(fields[3]);
    report.successCount = Long.parseLong(fields[4]);
    report.failureCount = Long.parseLong(fields[5]);
    PerfStore.mergePerfs(file, new BaseReport[] {report});
    // The default file lives under target and is kept between runs, so repeated runs keep adding
    // to the same totals.
    PerfStore.loadRecords(file).forEach(record -> System.out.println("record " + record));
  }

  /** A visible activity window for a component's host view. */
  private static HostActivity show() {
    HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /** Sets each prop, in the order given, through the setter whose @UniComponentProp has its name. */
  private static void setProps(UniComponent<? extends View> component, String props) throws Exception {
    // OrderedField keeps the JSON key order, so props are set in the order written, such as
    // autoPlay before src.
    JSONObject values = JSON.parseObject(props, Feature.OrderedField);
    for (String name : values.keySet()) {
      // getMethods includes inherited public methods. A key with no matching setter is ignored.
      for (Method setter : component.getClass().getMethods()) {
        UniComponentProp prop = setter.getAnnotation(UniComponentProp.class);
        if (prop != null && prop.name().equals(name)) {
          // getObject converts the JSON value to the setter's parameter type, for example 0.2 to a
          // float for downscaleFactor.
          setter.invoke(component, values.getObject(name, setter.getParameterTypes()[0]));
        }
      }
    }
  }

  private static List<String> events() {
    return ShadowLog.getLogsForTag(UniComponent.EVENT_TAG).stream().map(log -> log.msg).collect(Collectors.toList());
  }
}
