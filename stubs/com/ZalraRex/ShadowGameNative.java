package com.ZalraRex;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native engine library ("pomegranate"), which is not part of this project: a
 * Robolectric shadow of GameNative that loads no library, keeps a readable record of each call
 * with its arguments, and gives plain answers (a test may set other ones).
 */
@Implements(value = GameNative.class, isInAndroidSdk = false)
public class ShadowGameNative {
  private static final List<String> calls = new ArrayList<>();
  private static boolean portrait = true;
  private static boolean landscape = true;
  private static int nextStep = 0;

  /** The calls made so far, in order, e.g. "touch 0 100 50 0 1". */
  public static List<String> calls() {
    return calls;
  }

  public static void setSupportsPortrait(boolean supported) {
    portrait = supported;
  }

  public static void setSupportsLandscape(boolean supported) {
    landscape = supported;
  }

  /** The answer of the next step() only; later ones answer 0 again. */
  public static void setNextStep(int command) {
    nextStep = command;
  }

  @Resetter
  public static void reset() {
    calls.clear();
    portrait = true;
    landscape = true;
    nextStep = 0;
  }

  private static void record(String name, Object... args) {
    StringBuilder line = new StringBuilder(name);
    for (Object arg : args) {
      line.append(' ').append(arg);
    }
    calls.add(line.toString());
  }

  @Implementation
  protected static void __staticInitializer__() {
  }

  @Implementation
  protected static void prepare(int width, int height) {
    record("prepare", width, height);
  }

  @Implementation
  protected static int step() {
    record("step");
    int command = nextStep;
    nextStep = 0;
    return command;
  }

  @Implementation
  protected static void touch(int touchId, int x, int y, int action, int data) {
    record("touch", touchId, x, y, action, data);
  }

  @Implementation
  protected static void pinch(int type, double value) {
    record("pinch", type, value);
  }

  @Implementation
  protected static void keyPress(int letter) {
    record("keyPress", letter);
  }

  @Implementation
  protected static void kill() {
    record("kill");
  }

  @Implementation
  protected static void resume() {
    record("resume");
  }

  @Implementation
  protected static void suspend() {
    record("suspend");
  }

  @Implementation
  protected static void setScreenProperty(int prop, float value) {
    record("setScreenProperty", prop, value);
  }

  @Implementation
  protected static void setStoragePath(String path) {
    record("setStoragePath", path);
  }

  @Implementation
  protected static String title() {
    record("title");
    Application app = RuntimeEnvironment.getApplication();
    return app.getString(app.getApplicationInfo().labelRes);
  }

  @Implementation
  protected static boolean supportsPortrait() {
    record("supportsPortrait");
    return portrait;
  }

  @Implementation
  protected static boolean supportsLandscape() {
    record("supportsLandscape");
    return landscape;
  }

  @Implementation
  protected static boolean sendCommand(int command) {
    record("sendCommand", command);
    return true;
  }
}
