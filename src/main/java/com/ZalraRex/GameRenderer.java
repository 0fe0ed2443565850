/*
 * Renders on the GL thread for GameActivity's view. It hands the surface size to the native game,
 * calls its step once per frame and acts on the command step returns, such as opening a web page
 * or requesting another frame. The activity sets captureScreenshot from outside the GL thread, and
 * the next drawn frame reads the pixels back and saves them as a PNG.
 */
package com.ZalraRex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{
  boolean captureScreenshot = false;
  /**
   * 0 means no recent size change. onSurfaceChanged sets it to 1, so prepare runs again on the
   * next two frames (1 becomes 2, 2 becomes 3), and the third frame resets it to 0.
   */
  int surfaceChanged = 0;
	int gameWidth = 0, gameHeight = 0;
  GameActivity gameActivity = null;
  boolean skipFirstFrame = false;

  public GameRenderer(GameActivity activity) {
    gameActivity = activity;
    // On Amazon devices the first frame is skipped.
    skipFirstFrame = "Amazon".equals(Build.MANUFACTURER);
  }

  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
  }

  public void onSurfaceChanged(GL10 gl, int width, int height)
  {
    gameWidth = width;
    gameHeight = height;
    GameNative.prepare(gameWidth, gameHeight);
    surfaceChanged = 1;
  }

  public void onDrawFrame(GL10 gl)
  {
    // The skipped frame only sets the clear color and returns without stepping the game.
    if (skipFirstFrame) {
      gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
      skipFirstFrame = false;
      return;
    }
    if ((surfaceChanged > 0) && (surfaceChanged < 3)) {
      GameNative.prepare(gameWidth, gameHeight);
      surfaceChanged++;
    } else {
      surfaceChanged = 0;
    }
    int command = GameNative.step();
    if (command == 1) {
      // The title is lowercased and stripped of spaces, and the surface width is appended, so a
      // 1080-wide surface ends the link with "&width=1080".
      String websiteURL = "http://www.gamesite.example/?app=";
      String title = GameNative.title();
      title = title.toLowerCase();
      title = title.replaceAll(" ","");
      websiteURL += title;
      websiteURL += "&device=android&width=";
      websiteURL += gameWidth;
      openWebsite(websiteURL);
    } else if (command == 2) {
      // In dirty mode this queues the next frame, which keeps the game animating for as long as
      // step keeps returning 2.
      gameActivity.render();
    } else if (command == 3) {
      openWebsite("http://forum.gamesite.example");
    }
    // This is checked after step, so the image holds the frame just drawn.
    if (captureScreenshot) {
      saveScreenshotToPhotos(gl);
      captureScreenshot = false;
	  }
  }
  
  /*
   * In the below method calls, note: The 'x' and 'y' parameters correspond to the X and Y coordinates
   * of the bottom left hand corner of the rectangle to be captured. The 'w' and 'h' parameters give
   * the width and height of the rectangle (in pixels).
   */
  private void saveScreenshotToPhotos(GL10 gl) {
    // OpenGL --> Android color coding
    int w = gameWidth, h = gameHeight;
    int x = 0, y = 0;
    // With y fixed at 0, both buffers hold exactly w*h pixels.
    int b[]=new int[w*(y+h)];
    int bt[]=new int[w*h];
    IntBuffer ib=IntBuffer.wrap(b);
    ib.position(0);
    gl.glReadPixels(x, 0, w, y+h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

    // Each pixel has bytes 0 and 2 swapped to suit ARGB_8888, so 0xFF0000FF becomes 0xFFFF0000.
    // Rows are mirrored because GL reads from the bottom row up, so row i lands at row h-i-1.
    for (int i=0, k=0; i<h; i++, k++) {
      for (int j=0; j<w; j++) {
	      int pix=b[i*w+j];
	      int pb=(pix>>16)&0xff;
	      int pr=(pix<<16)&0x00ff0000;
	      int pix1=(pix&0xff00ff00) | pr | pb;
	      bt[(h-k-1)*w+j]=pix1;
      }
    }

    Bitmap bitmap = Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);

    // Save the file
    try {
      // Find the Screenshots folder (and create it if it isn't there)
      String folderName = "/sdcard/" + GameNative.title() + "/Screenshots";
      File folder = new File(folderName);
      if (!folder.exists())
        folder.mkdirs();

      // Create a filename for the app
	    String filename = DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date()).toString();
      filename += ".png";
      folderName += "/" + filename;
      System.err.println(folderName);

      File file = new File(folderName);
      file.createNewFile();
      FileOutputStream fos = new FileOutputStream(file);
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	    try {
		    fos.flush();
	    } catch (IOException e) {
		    e.printStackTrace();
	    }
      try {
        fos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } catch (FileNotFoundException e) {
	    e.printStackTrace();
    } catch (IOException e) {
	    e.printStackTrace();
	  }
   }

  public void openWebsite(String websiteURL) {
    // Called from onDrawFrame, so the browser activity is started from the GL thread through the
    // activity.
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteURL));
    gameActivity.startActivity(browserIntent);
  }
}
