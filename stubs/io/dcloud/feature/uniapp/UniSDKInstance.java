// Stand-in for the uni-app host's page instance (DCloud's runtime, served by no registry): only the
// members that the plug-ins call.
package io.dcloud.feature.uniapp;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UniSDKInstance {
  private final Context context;

  public UniSDKInstance(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  /**
   * A URI with a scheme is returned as it is; a path without one is resolved against the app's
   * files folder, as a page's relative path is.
   */
  public Uri rewriteUri(Uri uri, String type) {
    if (uri.getScheme() != null) {
      return uri;
    }
    return Uri.fromFile(new File(context.getFilesDir(), uri.getPath()));
  }
}
