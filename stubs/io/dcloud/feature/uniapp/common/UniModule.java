// Stand-in for the uni-app host's module base class: the host creates the module and sets its
// instance before calling its methods.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
  public UniSDKInstance mUniSDKInstance;
}
