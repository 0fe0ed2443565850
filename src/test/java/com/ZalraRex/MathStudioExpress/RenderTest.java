/*
 * Drives the GameRenderer of a launched activity by calling onSurfaceChanged and onDrawFrame
 * directly, as the GL thread would. It uses a proxy GL10 whose only effect is to fill
 * glReadPixels' buffer with a fixed 3 by 2 image. The tests check when the engine's prepare and
 * step run, which step answers start a view intent, and how a captured frame is written as a PNG.
 */
package com.ZalraRex.MathStudioExpress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ZalraRex.GameRenderer;
import com.ZalraRex.ShadowGameNative;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** The activity's renderer, driven as the GL thread drives it. */
@RunWith(RobolectricTestRunner.class)
public class RenderTest {
  /** What glReadPixels gives: GL's RGBA bytes read as little-endian ints, bottom row first. */
  private static final int[] PIXELS = {
    rgba(255, 0, 0), rgba(0, 255, 0), rgba(0, 0, 255),
    rgba(10, 20, 30), rgba(40, 50, 60), rgba(70, 80, 90)};

  /**
   * Packs as 0xAABBGGRR, so the bytes of a little-endian int come out as R, G, B, A in GL order.
   * For example, rgba(255, 0, 0) is 0xff0000ff.
   */
  private static int rgba(int r, int g, int b) {
    return 0xff000000 | (b << 16) | (g << 8) | r;
  }

  /**
   * Every GL call returns null. For glReadPixels, the seventh argument is the destination buffer,
   * and the six pixels are put into it.
   */
  private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
      new Class<?>[] {GL10.class}, (proxy, method, args) -> {
        if (method.getName().equals("glReadPixels")) {
          ((IntBuffer) args[6]).put(PIXELS);
        }
        return null;
      });

  private static GameRenderer renderer(MathStudioActivity activity) {
    // Reads the activity's gameRenderer field by reflection.
    return ReflectionHelpers.getField(activity, "gameRenderer");
  }

  private static long count(String call) {
    // Counts exact matches only, so a prepare with other sizes is not counted.
    return ShadowGameNative.calls().stream().filter(call::equals).count();
  }

  @Test
  public void aSizeChangePreparesOnTheNextTwoFramesOnly() {
    GameRenderer renderer = renderer(Launch.start());
    renderer.onSurfaceChanged(GL, 320, 470);
    // onSurfaceChanged prepares once, and each of the next two frames prepares again, so the count
    // goes 1, 3, 3. Every frame steps, giving 3 steps.
    assertEquals(1, count("prepare 320 470"));
    renderer.onDrawFrame(GL);
    renderer.onDrawFrame(GL);
    assertEquals(3, count("prepare 320 470"));
    renderer.onDrawFrame(GL);
    assertEquals(3, count("prepare 320 470"));
    assertEquals(3, count("step"));
  }

  @Test
  public void stepResultsOpenTheAppPageAndTheForum() {
    MathStudioActivity activity = Launch.start();
    GameRenderer renderer = renderer(activity);
    renderer.onSurfaceChanged(GL, 320, 470);
    // setNextStep sets only the next step's answer, so each frame here needs its own setting.
    ShadowGameNative.setNextStep(1);
    renderer.onDrawFrame(GL);
    Intent page = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, page.getAction());
    // The app parameter is the title lowercased with spaces removed, and width is the surface
    // width of 320.
    String app = Launch.title().toLowerCase().replace(" ", "");
    assertEquals("http://www.gamesite.example/?app=" + app + "&device=android&width=320",
        page.getDataString());

    ShadowGameNative.setNextStep(3);
    renderer.onDrawFrame(GL);
    assertEquals("http://forum.gamesite.example",
        shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void onAmazonTheFirstFrameDoesNotStep() {
    // With this manufacturer set, the first frame skips step and only the second frame steps.
    ShadowBuild.setManufacturer("Amazon");
    GameRenderer renderer = renderer(Launch.start());
    renderer.onDrawFrame(GL);
    assertEquals(0, count("step"));
    renderer.onDrawFrame(GL);
    assertEquals(1, count("step"));
  }

  @Test
  public void aScreenshotIsSavedUprightInAndroidColours() {
    MathStudioActivity activity = Launch.start();
    GameRenderer renderer = renderer(activity);
    renderer.onSurfaceChanged(GL, 3, 2);
    File folder = new File("/sdcard/" + Launch.title() + "/Screenshots");
    List<File> made = new ArrayList<>();
    // Walks up from the screenshot folder to the first existing ancestor, noting each missing
    // directory so the finally block can delete the ones the capture creates.
    for (File f = folder; !f.exists(); f = f.getParentFile()) {
      made.add(f);
    }
    // Files already in the folder are noted, so the new screenshot can be found by difference.
    List<String> before = folder.exists() ? Arrays.asList(folder.list()) : new ArrayList<>();

    activity.captureScreenshot();
    // The capture happens on the next frame, which reads the pixels through the proxy.
    renderer.onDrawFrame(GL);
    List<String> added = new ArrayList<>(Arrays.asList(folder.list()));
    added.removeAll(before);
    File png = new File(folder, added.get(0));
    try {
      Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
      assertEquals(3, bitmap.getWidth());
      assertEquals(2, bitmap.getHeight());
      // The buffer's first row is the bottom, so the first three pixels land in bitmap row 1 and
      // the last three in row 0. The colours equal the rgba inputs, which shows the byte order was
      // converted.
      assertEquals(Color.rgb(255, 0, 0), bitmap.getPixel(0, 1));
      assertEquals(Color.rgb(0, 0, 255), bitmap.getPixel(2, 1));
      assertEquals(Color.rgb(10, 20, 30), bitmap.getPixel(0, 0));
      assertEquals(Color.rgb(70, 80, 90), bitmap.getPixel(2, 0));
    } finally {
      png.delete();
      for (File f : made) {
        f.delete();
      }
    }
  }
}
