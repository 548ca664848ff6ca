// Stand-in for the outside resolution activity: a plain Activity.
package com.google.android.gms.common.api;

import android.app.Activity;

/** Resolution activity. */
public class GoogleApiActivity extends Activity {
}
