/*
 * Feeds touch, two-finger, trackball and key events straight into the activity's GameView or
 * onKeyDown, then compares ShadowGameNative's record with the expected engine calls. Each "touch"
 * entry reads as id, x, y, action and data. Configuration changes go through the
 * ActivityController, so the tests can check the hardware-keyboard reports and the orientation the
 * activity requests when the engine declines one. Every test starts from a launched activity whose
 * startup calls have been cleared.
 */
package com.ZalraRex.MathStudioExpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ZalraRex.GameView;
import com.ZalraRex.ShadowGameNative;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Touches on the activity's own view, keys and configuration changes. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
  private ActivityController<MathStudioActivity> controller;
  private MathStudioActivity activity;
  private GameView view;
  /**
   * One down time is shared by all events of a test, and the helpers add their millisecond offsets
   * to it, so the gaps between events are exact.
   */
  private final long start = SystemClock.uptimeMillis();

  @Before
  public void launch() {
    controller = Launch.controller().setup();
    activity = controller.get();
    // The GameView is taken as the first child of the content frame, which is the view the
    // activity set as its content.
    view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    // Cleared after setup so that each test sees only the calls its own input causes.
    ShadowGameNative.calls().clear();
  }

  private static List<String> calls() {
    return ShadowGameNative.calls();
  }

  private void touch(int at, int action, float x, float y) {
    view.onTouchEvent(MotionEvent.obtain(start, start + at, action, x, y, 0));
  }

  /**
   * Pointer 0 stays at (0, 0) and pointer 1 sits at (x2, 0), so the distance between the fingers
   * is just x2. Ids 0 and 1 match the pointer indexes.
   */
  private void twoFingers(int at, int action, float x2) {
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
    for (int i = 0; i < 2; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
    }
    coords[1].x = x2;
    // After the pointer count and arrays come meta state, button state, x and y precision of 1,
    // then device id, edge flags, source and flags, all zero.
    view.onTouchEvent(MotionEvent.obtain(start, start + at, action, 2, properties, coords,
        0, 0, 1, 1, 0, 0, 0, 0));
  }

  @Test
  public void downMoveAndUpAreSentAndAMoveBackToTheDownPointToo() {
    touch(0, MotionEvent.ACTION_DOWN, 100, 50);
    touch(10, MotionEvent.ACTION_MOVE, 110, 60);
    touch(20, MotionEvent.ACTION_MOVE, 100, 50);
    touch(30, MotionEvent.ACTION_UP, 100, 50);
    // Down sends action 0 with tap count 1, a move sends action 2 and up sends action 1, both with
    // data 0. A move back onto the down point is still sent.
    assertEquals(Arrays.asList("touch 0 100 50 0 1", "touch 0 110 60 2 0", "touch 0 100 50 2 0",
        "touch 0 100 50 1 0"), calls());
  }

  @Test
  public void aDoubleTapSendsTapCountTwo() {
    touch(0, MotionEvent.ACTION_DOWN, 100, 50);
    touch(50, MotionEvent.ACTION_UP, 100, 50);
    // This down comes 100 ms after the previous up at the same point, so it counts as a second tap
    // and its data is 2.
    touch(150, MotionEvent.ACTION_DOWN, 100, 50);
    assertEquals(Arrays.asList("touch 0 100 50 0 1", "touch 0 100 50 1 0", "touch 0 100 50 0 2"),
        calls());
  }

  @Test
  public void twoFingersPinchByStartOverCurrentDistance() {
    // The action carries pointer index 1 in its index bits, which marks the second finger going
    // down at x 200.
    twoFingers(0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
        200);
    twoFingers(10, MotionEvent.ACTION_MOVE, 100);
    // Trace: at pointer down the start distance and the current distance are both 200, giving type
    // 1 with 200/200 = 1.0. After the move to 100 it is type 2 with 200/100 = 2.0.
    assertEquals(Arrays.asList("pinch 1 1.0", "pinch 2 2.0"), calls());
  }

  @Test
  public void theTrackballPressesAndMoves() {
    view.onTrackballEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 0, 0, 0));
    view.onTrackballEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_MOVE, 3, -2, 0));
    // A trackball press is sent as action 4 at (0, 0). A roll is sent as action 3 with its move of
    // 3 and -2 in the x and y slots.
    assertEquals(Arrays.asList("touch 0 0 0 4 0", "touch 0 3 -2 3 0"), calls());
  }

  private boolean key(int keyCode, int meta) {
    // The meta argument holds the modifier state, so one key code can map to different control
    // codes.
    return activity.onKeyDown(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
  }

  @Test
  public void keysAreSentAsCharactersOrControlCodes() {
    // Each row holds a key code, a meta state and the value keyPress should get. A letter gives
    // its character, while delete, the three forms of enter and the four directions give 1 through
    // 8.
    int[][] keys = {
      {KeyEvent.KEYCODE_A, 0, 'a'},
      {KeyEvent.KEYCODE_DEL, 0, 1},
      {KeyEvent.KEYCODE_ENTER, 0, 2},
      {KeyEvent.KEYCODE_ENTER, KeyEvent.META_SHIFT_ON, 3},
      {KeyEvent.KEYCODE_ENTER, KeyEvent.META_ALT_ON, 4},
      {KeyEvent.KEYCODE_DPAD_UP, 0, 5},
      {KeyEvent.KEYCODE_DPAD_DOWN, 0, 6},
      {KeyEvent.KEYCODE_DPAD_LEFT, 0, 7},
      {KeyEvent.KEYCODE_DPAD_RIGHT, 0, 8}};
    for (int[] k : keys) {
      calls().clear();
      // Every listed key must be reported as handled and must be sent exactly once.
      assertTrue(key(k[0], k[1]));
      assertEquals("key " + k[0] + " meta " + k[1], Arrays.asList("keyPress " + k[2]), calls());
    }
  }

  @Test
  public void searchShowsTheKeyboardAndBackMovesTheTaskBack() {
    assertTrue(key(KeyEvent.KEYCODE_SEARCH, 0));
    InputMethodManager imm =
        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Search raises the soft keyboard. The focused view must also be attached to the window, since
    // the input method needs its window token.
    assertTrue(shadowOf(imm).isSoftInputVisible());
    View target = activity.getWindow().getDecorView().findFocus();
    assertTrue(target != null && target.getWindowToken() != null);
    assertTrue(key(KeyEvent.KEYCODE_BACK, 0));
    assertTrue(shadowOf(activity).isTaskMovedToBack());
    // Neither search nor back reaches the engine.
    assertTrue(calls().isEmpty());
  }

  @Test
  public void anUnlistedKeyIsLeftToTheSystem() {
    // A key outside the table returns false, so the system handles it, and nothing is recorded.
    assertFalse(key(KeyEvent.KEYCODE_VOLUME_UP, 0));
    assertTrue(calls().isEmpty());
  }

  private void change(int orientation, int keyboardHidden) {
    // Starts from a copy of the current configuration, so the change differs only in orientation
    // and keyboard state.
    Configuration config = new Configuration(activity.getResources().getConfiguration());
    config.orientation = orientation;
    config.hardKeyboardHidden = keyboardHidden;
    controller.configurationChange(config);
  }

  @Test
  public void theHardwareKeyboardIsReported() {
    int portrait = Configuration.ORIENTATION_PORTRAIT;
    change(portrait, Configuration.HARDKEYBOARDHIDDEN_YES);
    change(portrait, Configuration.HARDKEYBOARDHIDDEN_NO);
    // A configuration change also records other calls, such as the orientation queries, so only
    // sendCommand entries are compared. Hidden gives 100 and shown gives 101.
    assertEquals(Arrays.asList("sendCommand 100", "sendCommand 101"), calls().stream()
        .filter(c -> c.startsWith("sendCommand")).collect(Collectors.toList()));
  }

  @Test
  public void anUnsupportedOrientationRequestsTheOther() {
    // When the engine reports landscape as unsupported, turning to landscape makes the activity
    // request portrait. The second half checks the mirror case.
    ShadowGameNative.setSupportsLandscape(false);
    change(Configuration.ORIENTATION_LANDSCAPE, Configuration.HARDKEYBOARDHIDDEN_YES);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

    ShadowGameNative.setSupportsLandscape(true);
    ShadowGameNative.setSupportsPortrait(false);
    change(Configuration.ORIENTATION_PORTRAIT, Configuration.HARDKEYBOARDHIDDEN_YES);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
  }
}
