/*
 * Checks that each BlurComponent setter reaches the BlurLayout returned by getHostView, and that
 * startBlur and pauseBlur turn its blurring state on and off.
 */
package com.jallavel.snplugin.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.alterac.blurkit.BlurLayout;
import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlurComponentTest {
  @Test
  public void propsAndMethodsReachInflatedBlurLayout() {
    // Only the page instance is given; the other two constructor arguments are null.
    BlurComponent component = new BlurComponent(new UniSDKInstance(RuntimeEnvironment.getApplication()), null, null);
    component.setRadius(12);
    component.setCornerRadius(4f);
    component.setDownscaleFactor(0.25f);
    component.setAlpha(0.5f);
    component.setFPS(30);
    component.startBlur();

    BlurLayout view = component.getHostView();
    assertEquals(12, view.getBlurRadius());
    // A delta of 0 demands exact equality, which holds because 4, 0.25 and 0.5 are exact floats.
    assertEquals(4f, view.getCornerRadius(), 0f);
    assertEquals(0.25f, view.getDownscaleFactor(), 0f);
    assertEquals(0.5f, view.getAlpha(), 0f);
    assertEquals(30, view.getFPS());
    assertTrue(view.isBlurring());
    component.pauseBlur();
    assertFalse(view.isBlurring());
  }
}
