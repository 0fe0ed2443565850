/*
 * Gives the tests a MathStudioActivity controller built from the package's launch intent, with
 * external storage marked mounted. start() runs the full setup and returns the activity. title()
 * reads app_name, which the tests compare with dialog titles and folder names.
 */
package com.ZalraRex.MathStudioExpress;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Builds the app's activity from its launch intent, on a device whose SD card is mounted. */
final class Launch {
  static ActivityController<MathStudioActivity> controller() {
    // This runs on every call, so a test that wants another storage state must set it after
    // controller() and before setup.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Context context = RuntimeEnvironment.getApplication();
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    return Robolectric.buildActivity(MathStudioActivity.class, intent);
  }

  static MathStudioActivity start() {
    return controller().setup().get();
  }

  static String title() {
    return RuntimeEnvironment.getApplication().getString(R.string.app_name);
  }
}
