/*
 * Declares the JNI entry points into the native game as static methods. The static block loads the
 * native library when the class is first used, before any of them can be called.
 */
package com.ZalraRex;

public class GameNative
{
	public static native void		prepare(int width, int height);
	/**
	 * The renderer acts on the returned value: 1 and 3 open a web page, and 2 requests another
	 * frame.
	 */
	public static native int		step();
	public static native void		touch(int touchId, int x, int y, int action, int data);
	public static native void		kill();
	public static native void		resume();
	public static native void		suspend();
	public static native void		keyPress(int letter);
  public static native void		setScreenProperty(int prop, float value);
  public static native void		setStoragePath(String path);
  public static native String		title();
  public static native boolean  supportsPortrait();
  public static native boolean  supportsLandscape();
  public static native boolean  isLandscape();
	public native static void setClipboardText(String text);
	public native static String getClipboardText();
  public native static boolean sendCommand(int command); // send commands to cross-platform app's C code
  public native static boolean sendCommandString(int command, String function);
	public static native void pinch(int type, double value);

	static
	{
		// If the library cannot be found, loading throws UnsatisfiedLinkError at the first use of
		// this class.
		System.loadLibrary("pomegranate");
	}
}
