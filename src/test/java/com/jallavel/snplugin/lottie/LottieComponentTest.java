/*
 * Robolectric tests of how LottieComponent loads, plays and reports. setUp shows the component's
 * view in a visible window. Events are read back from ShadowLog under UniComponent.EVENT_TAG as
 * message strings. idleUntil polls that log while advancing the main looper, since loading
 * completes on another thread. The constants hold the exact event strings the tests expect.
 */
package com.jallavel.snplugin.lottie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.airbnb.lottie.LottieAnimationView;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.feature.uniapp.HostActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LottieComponentTest {
  /**
   * This composition runs frames 0 to 10 at 30 fps, so one pass takes about a third of a second.
   */
  static final String JSON = "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":10,\"w\":10,\"h\":10,\"layers\":[]}";
  static final String LOADING = "load {detail={loading=true}}";
  static final String LOADED = "load {detail={success=true}}";
  static final String FINISHED = "finish {detail={success=true}}";
  /**
   * A pause is reported as a finish event with success=false.
   */
  static final String PAUSED = "finish {detail={success=false}}";

  private HostActivity activity;
  private LottieComponent component;
  private LottieAnimationView view;

  /** Shows the component's host view in a visible activity window, as the host does. */
  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    component = new LottieComponent(new UniSDKInstance(activity), null, null);
    view = component.getHostView();
    activity.setContentView(view);
    activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static List<String> events() {
    return ShadowLog.getLogsForTag(UniComponent.EVENT_TAG).stream().map(log -> log.msg).collect(Collectors.toList());
  }

  /** Lottie loads on its own thread and then posts to the main looper. */
  private static List<String> idleUntil(String event) throws InterruptedException {
    // The loop runs at most 200 rounds of 5 ms real sleep plus 50 ms of looper time, which is
    // about 1 s real and 10 s simulated. After that it returns what was logged, so a missing event
    // shows up as a list mismatch rather than a hang.
    for (int i = 0; i < 200 && !events().contains(event); i++) {
      Thread.sleep(5);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    return events();
  }

  private String animationFile(String name) throws Exception {
    // The bare file name is returned because rewriteUri resolves a scheme-less path against the
    // files folder.
    Files.writeString(new File(activity.getFilesDir(), name).toPath(), JSON);
    return name;
  }

  @Test
  public void relativeFileLoadsAndAutoPlaysToTheEnd() throws Exception {
    component.setAutoPlay(true);
    component.setSrc(animationFile("anim.json"));
    assertEquals(List.of(LOADING, LOADED, FINISHED), idleUntil(FINISHED));

    // A second component with the same src gets Lottie's cached composition at once.
    ShadowLog.clear();
    new LottieComponent(new UniSDKInstance(activity), null, null).setSrc("anim.json");
    // No idling happens before this check, so both events must have been logged inside setSrc.
    assertEquals(List.of(LOADING, LOADED), events());
  }

  @Test
  public void unreadableFileFailsAndEmptySrcFiresNothing() {
    // A file URI keeps its scheme through rewriteUri. The missing file produces a single failed
    // load, with no loading event before it.
    component.setSrc("file:///missing/anim.json");
    // An empty src logs nothing at all.
    component.setSrc("");
    assertEquals(List.of("load {detail={success=false}}"), events());
  }

  @Test
  public void httpSrcLoadsFromServer() throws Exception {
    // Port 0 lets the system pick a free local port.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/anim.json", exchange -> {
      byte[] body = JSON.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      component.setSrc("http://127.0.0.1:" + server.getAddress().getPort() + "/anim.json");
      assertEquals(List.of(LOADING, LOADED), idleUntil(LOADED));
    } finally {
      // The server is stopped in finally, so it is closed even when the assertion fails.
      server.stop(0);
    }
  }

  @Test
  public void propsPausePlayResetAndDestroy() throws Exception {
    component.setSrc(animationFile("anim.json"));
    // The test waits for the load, so the setters below act on a loaded composition.
    idleUntil(LOADED);
    component.setLoopCount(2);
    component.setSpeed(0.5f);
    component.setFrame(5);
    assertEquals(5, view.getFrame());
    component.setProgress(0.2f);
    assertEquals(2, view.getRepeatCount());
    assertEquals(0.5f, view.getSpeed(), 0f);

    component.play();
    component.pause();
    assertEquals(PAUSED, events().get(events().size() - 1));
    component.play();
    assertTrue(view.isAnimating());
    // No looper time has passed since setProgress, so progress is still about 0.2.
    assertEquals(0.2f, view.getProgress(), 0.01f);
    component.reset();
    assertFalse(view.isAnimating());
    assertEquals(0f, view.getProgress(), 0f);

    component.destroy();
    List<String> destroyed = events();
    view.playAnimation();
    // Three seconds of looper time is longer than the short composition runs, so a finish event
    // would have appeared if the component still reported after destroy.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(destroyed, events());
  }
}
