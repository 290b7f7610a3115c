// Stand-in for BlurKit's BlurLayout (served by no registry). It is a plain FrameLayout that keeps
// the blur settings it is given and whether blurring is started; it draws no blur.
package io.alterac.blurkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BlurLayout extends FrameLayout {
  private int blurRadius;
  private float cornerRadius;
  private float downscaleFactor;
  private int fps;
  private boolean blurring;

  public BlurLayout(Context context) {
    super(context);
  }

  public BlurLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setBlurRadius(int blurRadius) {
    this.blurRadius = blurRadius;
  }

  public int getBlurRadius() {
    return blurRadius;
  }

  public void setCornerRadius(float cornerRadius) {
    this.cornerRadius = cornerRadius;
  }

  public float getCornerRadius() {
    return cornerRadius;
  }

  public void setDownscaleFactor(float downscaleFactor) {
    this.downscaleFactor = downscaleFactor;
  }

  public float getDownscaleFactor() {
    return downscaleFactor;
  }

  public void setFPS(int fps) {
    this.fps = fps;
  }

  public int getFPS() {
    return fps;
  }

  public void startBlur() {
    blurring = true;
  }

  public void pauseBlur() {
    blurring = false;
  }

  public boolean isBlurring() {
    return blurring;
  }
}
