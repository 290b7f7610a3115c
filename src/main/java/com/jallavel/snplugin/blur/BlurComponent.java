/*
 * Exposes a blur layout view as a uni-app component: the host view is inflated from a layout
 * resource, each declared property forwards its value unchanged to the matching setter on that
 * view, and two script-callable methods start and pause the blur.
 */
package com.jallavel.snplugin.blur;

import android.content.Context;
import android.view.View;

import io.alterac.blurkit.BlurLayout;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

public class BlurComponent extends UniComponent<BlurLayout> {
  public BlurComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
    super(instance, parent, componentData);
  }

  @Override
  protected BlurLayout initComponentHostView(Context context) {
    // The cast requires the layout's root element to be a BlurLayout; no parent is passed, so the
    // framework attaches the view itself.
    return (BlurLayout) View.inflate(context, R.layout.blur_temp, null);
  }

  @UniComponentProp(name = "radius")
  public void setRadius(int radius) {
    getHostView().setBlurRadius(radius);
  }

  @UniComponentProp(name = "cornerRadius")
  public void setCornerRadius(float radius) {
    getHostView().setCornerRadius(radius);
  }

  @UniComponentProp(name = "downscaleFactor")
  public void setDownscaleFactor(float factor) {
    getHostView().setDownscaleFactor(factor);
  }

  @UniComponentProp(name = "alpha")
  public void setAlpha(float alpha) {
    getHostView().setAlpha(alpha);
  }

  @UniComponentProp(name = "fps")
  public void setFPS(int fps) {
    getHostView().setFPS(fps);
  }


  /**
   * startBlur and pauseBlur only delegate to the host view; the component keeps no blur state of
   * its own.
   */
  @UniJSMethod
  public void startBlur() {
    getHostView().startBlur();
  }

  @UniJSMethod
  public void pauseBlur() {
    getHostView().pauseBlur();
  }


}
