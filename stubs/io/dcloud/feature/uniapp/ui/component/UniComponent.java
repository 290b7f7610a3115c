// Stand-in for the uni-app host's component base class: it makes the host view and logs the events
// that the real host would hand to JS.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.util.Log;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.Map;

public abstract class UniComponent<T extends View> {
  public static final String EVENT_TAG = "UniComponentEvent";

  private final UniSDKInstance instance;
  private T hostView;

  public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
    // Drops parent and componentData, which the real host class keeps.
    this.instance = instance;
  }

  protected abstract T initComponentHostView(Context context);

  /** The host view, made once with the instance's context. */
  public T getHostView() {
    if (hostView == null) {
      hostView = initComponentHostView(instance.getContext());
    }
    return hostView;
  }

  public UniSDKInstance getInstance() {
    return instance;
  }

  /** Logs the event, as "type params", under EVENT_TAG. */
  public void fireEvent(String type, Map<String, Object> params) {
    Log.i(EVENT_TAG, type + " " + params);
  }

  public void destroy() {
  }
}
