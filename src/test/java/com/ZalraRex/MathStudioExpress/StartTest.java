/*
 * Checks what a launch does before the user acts. It copies each file from the project's raw
 * resources into the app folder on external storage and reports that folder and the display
 * density to the engine. It chooses fullscreen from the screen size or a saved preference, shows
 * What's New only after an update, and warns when storage is missing. Preferences are read from
 * the default SharedPreferences, so a test stores its choices there before launching.
 */
package com.ZalraRex.MathStudioExpress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.ZalraRex.GameActivity;
import com.ZalraRex.ShadowGameNative;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Start: unpacking, window mode, What's New and the storage check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  /**
   * This path is relative to the working directory, so these tests expect to run from the project
   * root.
   */
  private static final File RAW = new File("src/main/res/raw");

  private static File base() {
    // The app folder is the external storage directory plus the title with its spaces removed.
    return new File(Environment.getExternalStorageDirectory(), Launch.title().replace(" ", ""));
  }

  private static SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
  }

  private static boolean flagFullscreen(GameActivity activity) {
    return (activity.getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
  }

  @Test
  public void startUnpacksEveryBundledFileAndTellsTheEngineWhere() throws Exception {
    MathStudioActivity activity = Launch.start();

    String[] bundled = RAW.list();
    // The test expects two entries in resourceFileNames for each file in the raw folder.
    assertEquals(activity.resourceFileNames().size(), 2 * bundled.length);
    for (String name : bundled) {
      File unpacked = new File(base(), "Resources/" + name);
      // Each unpacked file must match its raw resource byte for byte.
      assertArrayEquals(name, Files.readAllBytes(new File(RAW, name).toPath()),
          Files.readAllBytes(unpacked.toPath()));
    }
    float density = activity.getResources().getDisplayMetrics().density;
    // The storage path is passed with a trailing slash, and screen property 0 gets the display
    // density.
    assertTrue(ShadowGameNative.calls().contains("setStoragePath " + base().getPath() + "/"));
    assertTrue(ShadowGameNative.calls().contains("setScreenProperty 0 " + density));
  }

  @Test
  public void anExistingFileIsNotOverwritten() throws Exception {
    MathStudioActivity activity = Launch.start();
    File file = new File(base(), "Resources/rings.math");
    Files.write(file.toPath(), "edited".getBytes());

    // copyFileToStoragePath returns false when the target already exists, and the edited content
    // must survive.
    assertFalse(activity.copyFileToStoragePath(file.getPath(), R.raw.rings));
    assertEquals("edited", new String(Files.readAllBytes(file.toPath())));
  }

  @Test
  public void aSmallScreenStartsFullscreen() {
    // The default test screen is small enough to start fullscreen. Both isFullscreen() and the
    // window flag must agree.
    MathStudioActivity activity = Launch.start();
    assertTrue(activity.isFullscreen());
    assertTrue(flagFullscreen(activity));
  }

  @Test
  @Config(qualifiers = "w800dp-h1280dp-mdpi")
  public void aLargeScreenStartsWindowed() {
    MathStudioActivity activity = Launch.start();
    assertFalse(activity.isFullscreen());
    assertFalse(flagFullscreen(activity));
  }

  @Test
  public void aSavedChoiceWinsOverTheScreenSize() {
    // A stored 2 is the value toggleFullscreen writes when leaving fullscreen, and it must
    // override the small-screen default.
    prefs().edit().putInt("fullscreen_window", 2).commit();
    MathStudioActivity activity = Launch.start();
    assertFalse(activity.isFullscreen());
    assertFalse(flagFullscreen(activity));
  }

  @Test
  public void toggleFullscreenSavesTheChoiceForTheNextLaunch() {
    MathStudioActivity activity = Launch.start();
    // Toggling from fullscreen stores 2 and shows a "Fullscreen Changed" alert. The second launch
    // reads 2, and toggling back stores 1.
    activity.toggleFullscreen();
    assertFalse(activity.isFullscreen());
    assertEquals(2, prefs().getInt("fullscreen_window", 0));
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Fullscreen Changed", shadowOf(dialog).getTitle().toString());

    MathStudioActivity next = Launch.start();
    assertFalse(next.isFullscreen());
    assertFalse(flagFullscreen(next));
    next.toggleFullscreen();
    assertTrue(next.isFullscreen());
    assertEquals(1, prefs().getInt("fullscreen_window", 0));
  }

  @Test
  public void theFirstLaunchShowsNoWhatsNewAndMarksItsVersionSeen() throws Exception {
    Launch.start();
    // first_time is read with a default of true, so the first launch shows no dialog, sets
    // first_time to false and marks the current version as seen.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertFalse(prefs().getBoolean("first_time", true));
    assertTrue(prefs().getBoolean("version_" + versionName(), false));
  }

  @Test
  public void aLaunchAfterAnUpdateShowsWhatsNewUntilItsOk() throws Exception {
    // first_time set to false with no version_ key for this version is how a launch after an
    // update looks.
    prefs().edit().putBoolean("first_time", false).commit();
    MathStudioActivity activity = Launch.start();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("What's New in v" + versionName(), shadowOf(dialog).getTitle().toString());
    assertEquals(activity.getString(R.string.whats_new), shadowOf(dialog).getMessage().toString());

    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(prefs().getBoolean("version_" + versionName(), false));
    Launch.start();
    // Once OK has marked the version seen, the next launch creates no new alert, so the latest
    // alert is still this one.
    assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void withoutStorageTheStartWarns() {
    ActivityController<MathStudioActivity> controller = Launch.controller();
    // Launch.controller() marks storage mounted, so unmounting must come after it and before
    // setup, where the check runs.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
    controller.setup();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertTrue(shadowOf(dialog).getMessage().toString()
        .startsWith(Launch.title() + " cannot access your SD card."));
  }

  @Test
  public void hasStorageCountsReadOnlyOnlyWithoutWriteAccess() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // The argument asks for write access. A mounted card passes either way, but a read-only one
    // passes only when writing is not required.
    assertTrue(GameActivity.hasStorage(true));
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
    assertTrue(GameActivity.hasStorage(false));
    assertFalse(GameActivity.hasStorage(true));
  }

  private static String versionName() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // The installed versionName is used both for the version_ preference key and in the What's New
    // title.
    return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
  }
}
