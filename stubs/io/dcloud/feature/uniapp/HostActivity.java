// Stand-in for the uni-app host app's entry activity: the launcher activity that a notification's
// tap opens and that the components' views are shown in. It shows nothing of its own.
package io.dcloud.feature.uniapp;

import android.app.Activity;

public class HostActivity extends Activity {
}
