/*
 * Wraps a Lottie animation view as a uni-app component that loads an animation from a local file
 * or a web URL and reports to script through events. setSrc fires a "load" event with loading
 * true, and the view's composition-loaded callback then fires "load" with success true and, when
 * autoPlay is set, calls play. The isPlaying and isPause flags are shared by play, pause, reset
 * and the end callback, and stop repeated play or pause calls from acting twice. Every event
 * payload goes through newParams.
 */
package com.jallavel.snplugin.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.view.ViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public class LottieComponent extends UniComponent<LottieAnimationView> implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, LottieOnCompositionLoadedListener {
  private static final String TAG = "LottieComponent";

  /**
   * Read only when a composition finishes loading, so it must be set before the animation from src
   * has loaded to have any effect.
   */
  private boolean autoPlay = false;
  private String src;
  private boolean isPause = false;
  private boolean isPlaying = false;

  public LottieComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
    super(instance, parent, componentData);
  }

  @Override
  protected LottieAnimationView initComponentHostView(Context context) {
    LottieAnimationView lAV = new LottieAnimationView(context);
    lAV.addAnimatorListener(this);
    lAV.addAnimatorUpdateListener(this);
    lAV.addLottieOnCompositionLoadedListener(this);
    return lAV;
  }

  @Override
  public void destroy() {
    // Cancelling and unregistering before super.destroy stops end or load callbacks from firing
    // events on a destroyed component.
    getHostView().cancelAnimation();
    getHostView().removeAnimatorListener(this);
    getHostView().removeUpdateListener(this);
    getHostView().removeLottieOnCompositionLoadedListener(this);
    super.destroy();
  }

  @UniComponentProp(name = "autoPlay")
  public void setAutoPlay(boolean autoPlay) {
    this.autoPlay = autoPlay;
  }

  @UniComponentProp(name = "loopCount")
  public void setLoopCount(int loopCount) {
    getHostView().setRepeatCount(loopCount);
  }

  @UniComponentProp(name = "speed")
  public void setSpeed(float speed) {
    getHostView().setSpeed(speed);
  }

  @UniComponentProp(name = "frame")
  public void setFrame(int frame) {
    getHostView().setFrame(frame);
  }

  @UniComponentProp(name = "progress")
  public void setProgress(float progress) {
    getHostView().setProgress(progress);
  }

  @UniComponentProp(name = "src")
  public void setSrc(String src) {
    if (TextUtils.isEmpty(src)) {
      Log.e(TAG, "src is empty");
      return;
    }

    this.src = getInstance().rewriteUri(Uri.parse(src), "file").toString();
    if (this.src.startsWith("file://")) {
      try {
        FileInputStream input = new FileInputStream(this.src.substring("file://".length()));
        int length = input.available();
        byte[] buffer = new byte[length];
        input.read(buffer);
        input.close();

        this.fireEvent("load", newParams(new HashMap<String, Object>() {
          {
            this.put("loading", true);
          }
        }));
        // The resolved src is passed as the cache key; success is reported later by
        // onCompositionLoaded, not here.
        getHostView().setAnimationFromJson(new String(buffer), this.src);
      } catch (Exception e) {
        e.printStackTrace();
        // Any read or parse error is reported as a load event with success false instead of being
        // thrown to the caller.
        this.fireEvent("load", newParams(new HashMap<String, Object>() {
          {
            this.put("success", false);
          }
        }));
      }
    } else if (this.src.startsWith("http://") || this.src.startsWith("https://")) {
      this.fireEvent("load", newParams(new HashMap<String, Object>() {
        {
          this.put("loading", true);
        }
      }));
      getHostView().setAnimationFromUrl(this.src);
    }
  }

  @UniJSMethod
  public void play() {
    if (this.isPlaying) {
      return;
    }
    // If the view is missing or not attached to a window nothing happens and the flags stay
    // unchanged, so a later call can try again.
    if (this.getHostView() != null && ViewCompat.isAttachedToWindow(this.getHostView())) {
      // Progress above zero means an earlier run was paused, so playback resumes from there; after
      // reset sets progress to 0, the animation restarts from the beginning.
      if (this.getHostView().getProgress() > 0) {
        this.getHostView().resumeAnimation();
      } else {
        this.getHostView().playAnimation();
      }

      this.isPause = false;
      this.isPlaying = true;
    }
  }

  @UniJSMethod
  public void pause() {
    if (this.isPause) {
      return;
    }

    if (this.getHostView() != null && ViewCompat.isAttachedToWindow(this.getHostView()) && this.getHostView().isAnimating()) {
      this.getHostView().pauseAnimation();
      // Pausing reports a finish event with success false, letting script tell a pause apart from
      // the natural end, which sends success true.
      Map map = new HashMap<>();
      map.put("success", false);
      this.fireEvent("finish", newParams(map));

      this.isPause = true;
      this.isPlaying = false;
    }
  }

  @UniJSMethod
  public void reset() {
    if (this.getHostView() != null && ViewCompat.isAttachedToWindow(this.getHostView())) {
      this.getHostView().cancelAnimation();
      this.getHostView().setProgress(0);

      this.isPause = false;
      this.isPlaying = false;
    }
  }

  @Override
  public void onAnimationStart(Animator animation) {

  }

  @Override
  public void onAnimationEnd(Animator animation) {
    Log.d(TAG, "onAnimationEnd");
    // Clearing both flags lets play start the animation again after it ends.
    this.isPause = false;
    this.isPlaying = false;

    Map map = new HashMap<>();
    map.put("success", true);
    this.fireEvent("finish", newParams(map));
  }

  @Override
  public void onAnimationCancel(Animator animation) {
    Log.d(TAG, "onAnimationCancel");
  }

  @Override
  public void onAnimationRepeat(Animator animation) {

  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {

  }

  @Override
  public void onCompositionLoaded(LottieComposition composition) {
    this.fireEvent("load", newParams(new HashMap<String, Object>() {
      {
        this.put("success", true);
      }
    }));
    if (this.autoPlay) {
      this.play();
    }
  }

  /**
   * Wraps the payload so script receives it under detail, e.g. {success: true} becomes {detail:
   * {success: true}}.
   */
  private Map newParams(Map map) {
    Map params = new HashMap<>();
    params.put("detail", map);
    return params;
  }
}
