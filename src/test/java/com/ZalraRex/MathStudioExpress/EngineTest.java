/*
 * Checks how MathStudioActivity passes lifecycle changes to the engine, using ShadowGameNative's
 * call record. It also checks how the activity carries out the engine's requests for an alert, a
 * progress dialog and the soft keyboard, using Robolectric's dialog and input shadows. Each test
 * gets a fresh activity from Launch, so the SD card is reported as mounted.
 */
package com.ZalraRex.MathStudioExpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import com.ZalraRex.ShadowGameNative;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The lifecycle as the engine hears it, and the calls the engine makes on the activity. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
  @Test
  public void pauseResumeAndDestroyReachTheEngine() {
    ActivityController<MathStudioActivity> controller = Launch.controller().setup();
    // Setup has already recorded the startup calls, so the record is cleared to leave only what
    // the lifecycle steps below cause.
    ShadowGameNative.calls().clear();
    controller.pause();
    controller.resume();
    controller.pause().stop().destroy();
    // Each pause gives suspend and resume gives resume. Stop adds nothing and destroy ends with
    // kill, so the five steps give four entries.
    assertEquals(Arrays.asList("suspend", "resume", "suspend", "kill"), ShadowGameNative.calls());
  }

  @Test
  public void showAlertShowsTheMessageWithOk() {
    Launch.start().showAlert("Out of memory");
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Out of memory", shadowOf(alert).getMessage().toString());
    assertEquals("OK", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The dismissal from the OK click is posted to the main looper, so the looper must be idled
    // before the dialog stops showing.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(alert.isShowing());
  }

  @Test
  public void progressShowsUnderTheTitleUntilTurnedOff() {
    MathStudioActivity activity = Launch.start();
    activity.progress(true);
    ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // The dialog's title is the app name and its message is a fixed text. progress(false) must
    // then dismiss this same dialog.
    assertEquals(Launch.title(), shadowOf(dialog).getTitle().toString());
    assertEquals("Synchronizing sdcard...", shadowOf(dialog).getMessage().toString());
    activity.progress(false);
    assertFalse(dialog.isShowing());
  }

  @Test
  public void hideKeyboardHidesWhatShowKeyboardShowed() {
    MathStudioActivity activity = Launch.start();
    InputMethodManager imm =
        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    activity.showKeyboard();
    assertTrue(shadowOf(imm).isSoftInputVisible());
    activity.hideKeyboard();
    assertFalse(shadowOf(imm).isSoftInputVisible());
  }
}
