/*
 * Launches whichever activity the package's launch intent names, loading it by class name. It
 * prints the activity's name, the files unpacked into the app's Resources folder on external
 * storage with their sizes, whether the window has the fullscreen flag next to isFullscreen(), and
 * each recorded engine call. It asserts nothing; the output is for reading.
 */
package com.ZalraRex.MathStudioExpress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.WindowManager;

import com.ZalraRex.GameActivity;
import com.ZalraRex.ShadowGameNative;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as its launcher would and prints what it did. Run it with
 * mvn -q test -Dtest=StartApp (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    // A device with its SD card in place.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Context context = RuntimeEnvironment.getApplication();
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // The class comes from the intent's component, so the launcher activity is used whatever its
    // type.
    Class<? extends Activity> type =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(type, intent).setup().get();
    System.out.println(type.getSimpleName() + " started");

    // The app folder is the app name with spaces removed, under the external storage directory.
    File folder = new File(Environment.getExternalStorageDirectory(),
        context.getString(R.string.app_name).replace(" ", "") + "/Resources");
    System.out.println("Storage folder: " + folder);
    // The TreeSet sorts the names, so the listing order does not depend on the file system.
    for (String name : new TreeSet<>(Arrays.asList(folder.list()))) {
      System.out.println("  " + name + " " + new File(folder, name).length() + " bytes");
    }
    // Reads the window flag directly, so it can be compared with the activity's own isFullscreen()
    // answer.
    boolean fullscreen = (activity.getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    System.out.println("Fullscreen: " + fullscreen + " (isFullscreen "
        + ((GameActivity) activity).isFullscreen() + ")");
    System.out.println("Calls to the native stand-in:");
    for (String call : ShadowGameNative.calls()) {
      System.out.println("  " + call);
    }
  }
}
