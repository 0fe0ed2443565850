/*
 * Sets up the game's Android screen and passes the app's lifecycle, keys and display details on to
 * the native game. onCreate runs in a fixed order: it checks storage, creates the game's folder on
 * external storage and passes it to the native side, and unpacks the subclass's raw resources into
 * its Resources folder, all before super.onCreate. It then picks fullscreen or windowed window
 * flags before any content view is set, installs the render-on-demand GL view and a hidden text
 * view for the soft keyboard, and finally calls onAppStart. Subclasses supply the resource list,
 * the whats-new text and the fullscreen and start hooks.
 */
package com.ZalraRex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public abstract class GameActivity extends Activity
{
  private GameRenderer gameRenderer = null;
	private GameView glSurfaceView = null;
	private TextView mTextBoxForKeyboard;
	private ProgressDialog progressDialog = null;
	private AlertDialog storageWarningDialog = null;
  final int kActionFingerDown = 0;
	final int kActionFingerUp = 1;
	final int kActionFingerMove = 2;
	final int kActionTrackBallMove = 3;
	final int kActionTrackBallPushed = 4;
  private long mLastTime = 0;
  public boolean mIsFullscreen = false;
	private int mPinchDistance = 0;
	private float mScreenScaleFactor = 0;
  private boolean mTouchIsMoving = false;
  private int mTouchDownX = 0;
  private int mTouchDownY = 0;
  
  abstract public ArrayList resourceFileNames();
	abstract public void onToggleFullscreen(boolean fullscreen);
	abstract public String whatsNewText();
  abstract public void onAppStart(Bundle savedInstanceState);
    
  public boolean isFullscreen() {
    return mIsFullscreen;
  }

  /**
   * Takes effect only on the next onCreate, since window flags are applied only there. Hence the
   * dialog asks the user to restart before the subclass hook runs.
   */
  public void toggleFullscreen() {
    mIsFullscreen = !mIsFullscreen;

    // Save fullscreen preference
    final String fullscreenKey = "fullscreen_window";
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor editor = prefs.edit();
    // Stores 1 for fullscreen and 2 for windowed, because onCreate reads 0, its default, as "no
    // saved choice".
    editor.putInt(fullscreenKey, (mIsFullscreen ? 1 : 2));
    editor.commit();

    // Show alert message
    String title = "Fullscreen Changed";
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
   		.setTitle(title)
   		.setMessage("Exit from the main menu for this setting to take effect.")
   		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
   		    public void onClick(DialogInterface dialogInterface, int i) {
   		        dialogInterface.dismiss();
   		    }

   		});
    AlertDialog dialog = builder.create();
    dialog.show();

    // Give the program a chance to handle the toggle
    onToggleFullscreen(mIsFullscreen);
  }

  /**
   * Sends the hardware keyboard state as command 100 when hidden and 101 otherwise. If the native
   * game reports neither orientation as supported, no orientation is forced.
   */
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Keyboard State
    boolean hidden = newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;
    GameNative.sendCommand(hidden ? 100 : 101);
    
    // Prevent the user from rotating an orientation not supported by the game
    boolean sL = GameNative.supportsLandscape();
    boolean sP = GameNative.supportsPortrait();
    if (sL || sP) {
	    // With only portrait supported, a landscape change is pushed back to portrait, and the
	    // reverse for landscape-only games.
	    if (!sL && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    else if (!sP && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  }

  // Create and show an alert message
  public void showAlert(String message) {
    // Not cancelable, so it closes only through its OK button.
    AlertDialog alert = new AlertDialog.Builder(this).create();
    alert.setCancelable(false);
    alert.setMessage(message);
    alert.setButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    alert.show();    
  }
  
  public void createPath(String path)
  {
    File dir = new File(path);
    // An existing path is left alone, and a failing mkdirs raises only an alert, so callers carry
    // on either way.
    if (!dir.exists()) {
      if (!dir.mkdirs()) {
        // TODO: This message should be localized...
        showAlert("Cannot create path.\n"+path);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
	{
    // Ensure storage (sdcard / external storage) is writable
    checkStorage();
    
    // Prepare the /sdcard/app/Resources directory so we can unpack assets
    String storagePath = Environment.getExternalStorageDirectory().getPath();
    // For a title "My Game" the native storage path becomes "<external storage>/MyGame/", and
    // resources go to "<external storage>/MyGame/Resources/".
    storagePath += "/";
    storagePath += removeSpaces(GameNative.title());
    storagePath += "/";
    createPath(storagePath);
    GameNative.setStoragePath(storagePath);
    storagePath += "Resources/";
    createPath(storagePath);
    
    ArrayList array = resourceFileNames();
    // The list alternates a file name (String) and a raw resource id (Integer), so ["a.png", id1,
    // "b.dat", id2] gives two copies. A list of odd size is skipped entirely.
    if (array != null && array.size() % 2 == 0) {
      int length = array.size();
      for (int i = 0; i < length; i += 2) {
        String fileName = (String)array.get(i);
        Integer resource = (Integer)array.get(i + 1);
        String fullName = storagePath + fileName;
        copyFileToStoragePath(fullName, resource);
      }
    }
    // Resources are unpacked before the framework's onCreate, so they are in place before the
    // native game starts.
    super.onCreate(savedInstanceState);

    /* Find out the capabilities of the device */
    WindowManager w = getWindowManager();
    Display d = w.getDefaultDisplay();
    int width = d.getWidth();
    int height = d.getHeight(); 
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // The density is sent to the native side as screen property 0.
    mScreenScaleFactor = metrics.density;
    GameNative.setScreenProperty(0, mScreenScaleFactor);

    /* Set whether or not to launch in fullscreen or windowed */
    mIsFullscreen = (width * height) <= (800 * 480);

    final String fullscreenKey = "fullscreen_window";
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    if (prefs != null) {
      // 0 means toggleFullscreen never saved a choice, so the size-based default stays.
      int fullscreenPreference = prefs.getInt(fullscreenKey, 0);
      if (fullscreenPreference != 0) {
        mIsFullscreen = (fullscreenPreference == 1);
      }
    }
    try {
      if (mIsFullscreen) {
        // requestWindowFeature has to run before setContentView below, or the framework throws. An
        // exception here is only printed and setup continues.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      } else {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    } catch (Exception e) {
      System.err.println("Unhandled exception:");
      e.printStackTrace();
    }

    glSurfaceView = new GameView(this);
    glSurfaceView.setRenderer(gameRenderer = new GameRenderer(this));
    // Frames are drawn only on requestRender, which is why input handlers and render() ask for a
    // redraw.
    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    setContentView(glSurfaceView);
    gameRenderer.gameActivity = this;
    showWhatsNew();
    
    // a text box used as the target for the soft keyboard
    mTextBoxForKeyboard = new TextView(getApplicationContext());
    // It joins the window and can take focus, since the keyboard is shown only for a focused view
    // in a window and hidden by that window's token.
    mTextBoxForKeyboard.setFocusableInTouchMode(true);
    // The 1x1 view exists only so showKeyboard has a focusable target in this window.
    addContentView(mTextBoxForKeyboard, new ViewGroup.LayoutParams(1, 1));
    
    // Runs last, so the subclass sees the view, the renderer and the keyboard target already in
    // place.
    onAppStart(savedInstanceState);
  }

  protected void onDestroy() {
    super.onDestroy();
    GameNative.kill();
  }

  protected void onResume()
	{
    // Shows the storage dialog again on every return if the card became unwritable meanwhile.
    checkStorage(); // Ensure storage (sdcard / external storage) is writable

		super.onResume();
		// The GL view must get resume and pause too, so that its render thread and GL context are
		// restarted and released with the activity.
		glSurfaceView.onResume();
		GameNative.resume();
	}

	protected void onPause()
	{
		super.onPause();
		glSurfaceView.onPause();
		GameNative.suspend();
	}
  
  public void showKeyboard() {
    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    mTextBoxForKeyboard.requestFocus();
    mgr.showSoftInput(mTextBoxForKeyboard, InputMethodManager.SHOW_IMPLICIT);
  }

  public void hideKeyboard() {
    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    mgr.hideSoftInputFromWindow(mTextBoxForKeyboard.getWindowToken(), 0);
  }

  private void pressKey(int letter) {
    // The redraw is queued before the key reaches native code, since nothing else triggers a frame
    // in dirty mode.
    render();
    GameNative.keyPress(letter);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		int letter = event.getUnicodeChar();
		if (letter >= 32 && letter <= 126)
			pressKey(letter);
		else if (keyCode == KeyEvent.KEYCODE_DEL) // Backspace
			pressKey(1);
		else if (keyCode == KeyEvent.KEYCODE_ENTER && event.isShiftPressed()) // Shift + Enter
			pressKey(3);
		else if (keyCode == KeyEvent.KEYCODE_ENTER && event.isAltPressed()) // Alt + Enter
			pressKey(4);
		else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) // Enter or Dpad.Select
			pressKey(2);
		else if (keyCode == KeyEvent.KEYCODE_SEARCH)
    {
			showKeyboard();
      render();
    }
		else if (keyCode == KeyEvent.KEYCODE_BACK)
    {
			moveTaskToBack(true);
      render();
    }
		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
			pressKey(5);
		else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			pressKey(6);
		else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			pressKey(7);
		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			pressKey(8);
    else
      handled = false;
		return handled;
	}

  public void render() {
    glSurfaceView.requestRender();
  }
  
  public String removeSpaces(String s) {
    // Splits on single spaces and joins the pieces, so "My  Cool Game" becomes "MyCoolGame", and
    // an all-space title becomes "".
    StringTokenizer st = new StringTokenizer(s," ",false);
    String t="";
    while (st.hasMoreElements()) {
      t += st.nextElement();
    }
    return t;
  }
  
  /**
   * Returns true only when it actually copied. An existing file returns false untouched, and on an
   * IOException the partial file is deleted and it returns false.
   */
  public boolean copyFileToStoragePath(String path, int resourceID) {
    try {
      File file = new File(path);
      if (!file.exists()) {
        // Both streams are closed whether or not the copy fails.
        try (InputStream ins = getResources().openRawResource(resourceID);
            FileOutputStream fos = new FileOutputStream(path)) {
          // available() and a single read need not cover the whole resource, so it is read in
          // pieces until its end.
          byte[] buffer = new byte[8192];
          int size;
          // read returns -1 at the end of the resource, which stops the loop.
          while ((size = ins.read(buffer)) > 0)
            fos.write(buffer, 0, size);
        }
        return true;
      }
    } catch (IOException e) {
      // A partly written file would count as unpacked on the next launch, so it is removed.
      new File(path).delete();
      System.err.println("Unhandled exception:");
      e.printStackTrace();
    }
    return false;
  }
  
  public void quitGame() {
    // The native side is suspended before the process ends.
    GameNative.suspend();
    System.exit(0);
  }

  /**
   * progress(false) dismisses the dialog from an earlier progress(true), so the calls must come in
   * that order.
   */
  public void progress(boolean state) {
    if (state) {
      progressDialog = ProgressDialog.show(this, GameNative.title(),
			  "Synchronizing sdcard...");
    } else {
      progressDialog.dismiss();
    }
  }
  
  public void checkStorage() {
    // Ensure storage (sdcard / external storage) is writable
    if (!hasStorage(true) && (storageWarningDialog == null || !storageWarningDialog.isShowing())) {
      storageWarningDialog = new AlertDialog.Builder(this).create();
      storageWarningDialog.setCancelable(false);
      storageWarningDialog.setMessage(GameNative.title()+" cannot access your SD card.  Please disconnect your phone from your computer.");
      storageWarningDialog.setButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              // OK ends the whole process, since the game cannot run without writable storage.
              quitGame();
          }
      });
      storageWarningDialog.show();
    }
  }
  
  private PackageInfo getPackageInfo() {
    PackageInfo pi = null;
    try {
      // Returns null if the package lookup fails.
      pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return pi;
  }
  
  public void captureScreenshot() {
    // Only sets a flag. The renderer saves the image during the next frame it draws, and this
    // method does not request that frame.
    gameRenderer.captureScreenshot = true;
  }

  /**
   * On the very first launch the current version is marked as seen without a dialog. Later, each
   * new versionName shows whatsNewText once, marked only when OK is pressed, so a dialog closed
   * any other way shows again on the next launch. Empty text shows nothing and marks nothing.
   */
  public void showWhatsNew() {
    PackageInfo versionInfo = getPackageInfo();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    if (prefs != null) {
      final String versionKey = "version_" + versionInfo.versionName;
      if (prefs.getBoolean("first_time", true)) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("first_time", false);
        editor.putBoolean(versionKey, true);
        editor.commit();
      } else {
        boolean hasShownVersion = prefs.getBoolean(versionKey, false);
        if (!hasShownVersion) {
            String message = whatsNewText();
            if (message.length() > 0) {
              String title = "What's New in v" + versionInfo.versionName;
              AlertDialog.Builder builder = new AlertDialog.Builder(this)
              .setTitle(title)
        			.setMessage(message)
        			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        			    public void onClick(DialogInterface dialogInterface, int i) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(versionKey, true);
                    editor.commit();
        			        dialogInterface.dismiss();
        			    }
        			});
              AlertDialog dialog = builder.create();
              dialog.show();
            }
        } 
      }
    }
  }

  /**
   * A writable mount always passes, and a read-only mount passes only when write access is not
   * required.
   */
  public static boolean hasStorage(boolean requireWriteAccess) {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      return true;
    } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      return true;
    }
    return false;
  }
}
