package com.ZalraRex;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GameView extends GLSurfaceView implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
  /**
   * Same action codes as in GameActivity; both must stay in step with the native touch handler.
   */
  final int kActionFingerDown = 0;
  final int kActionFingerUp = 1;
  final int kActionFingerMove = 2;
  final int kActionTrackBallMove = 3;
  final int kActionTrackBallPushed = 4;
  private long mLastTime = 0;
  private double mPinchDistance = 0;
  private boolean mTouchIsMoving = false;
  private int mTouchDownX = 0;
  private int mTouchDownY = 0;
  private boolean mDoubleTapSent = false;
  
  GestureDetector gestureDetector;
    
  public GameView(Context context) {
    super(context);
    gestureDetector = new GestureDetector(this);
  }
    
  /** To handle trackball events, we override onTrackball event **/
	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		boolean handled = true;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				GameNative.touch(0, 0, 0, kActionTrackBallPushed, 0);
				requestRender();
				break;
	
			case MotionEvent.ACTION_MOVE:
				GameNative.touch(0, (int)(event.getX()), (int)(event.getY()), kActionTrackBallMove, 0);
				requestRender();
				break;
	
			case MotionEvent.ACTION_UP:
				break;
	
			default:
				handled = super.onTrackballEvent(event);
				break;
		}
		return handled;
	}
  
  @Override
  public boolean onDown(MotionEvent e) {
    // Remember where the finger went down so later moves can be compared against it
    mTouchIsMoving = false;
    mTouchDownX = (int) e.getX();
    mTouchDownY = (int) e.getY();
    // The last argument is the tap count: 1 for a plain down, 2 from onDoubleTap. The gesture
    // detector calls onDoubleTap just before onDown for the same finger down, which is then not
    // sent again.
    if (!mDoubleTapSent)
      GameNative.touch(0, mTouchDownX, mTouchDownY, kActionFingerDown, 1);
    mDoubleTapSent = false;
    requestRender();
    return true;
  }
  
  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    GameNative.touch(0, (int) e.getX(), (int) e.getY(), kActionFingerUp, 0);
    // We're not pinching anymore (if at all)
    mPinchDistance = 0;
    requestRender();
    return true;
  }
  
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // Don't need to handle..
    return false;
  }
  
  @Override
  public void onLongPress(MotionEvent e) {
    // Don't need to handle
  }
  
  @Override
  public void onShowPress(MotionEvent e) {
    // Don't need to handle
  }

  @Override 
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // Don't need to handle
    return false;
  }
  
  @Override
  public boolean onDoubleTap(MotionEvent e) {
    // Report a finger down flagged as a double tap
    mTouchIsMoving = false;
    mTouchDownX = (int) e.getX();
    mTouchDownY = (int) e.getY();
    GameNative.touch(0, mTouchDownX, mTouchDownY, kActionFingerDown, 2);
    mDoubleTapSent = true;
    return true;
  }
  
  @Override
  public boolean onDoubleTapEvent(MotionEvent e) {
    return false;
  }
  
  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    return false;
  }
        
	public boolean onTouchEvent(final MotionEvent event) {
    // If we have two fingers down, we're pinching
		if(event.getPointerCount() == 2) {
      // Capture the four locations of the two pointers and use to calculate distance
      int x1 = (int)event.getX(0);
      int y1 = (int)event.getY(0);
      int x2 = (int)event.getX(1);
      int y2 = (int)event.getY(1);
      int dx = Math.abs(x2 - x1);
      int dy = Math.abs(y2 - y1);
      double distance = Math.sqrt((dx * dx) + (dy * dy));
      
      // If this is the moment we started pinching, store distance and info
      if (event.getAction() == MotionEvent.ACTION_DOWN || mPinchDistance == 0) {
	 			mPinchDistance = distance;
   			// The scale value only gets sent while state is set to 2 (pinching)
   			GameNative.pinch(1, 1.0);
        return true;
      }
      
      // Otherwise we're in the middle of a pinch so get scale and send it to native code
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
        // The ratio is start distance over current distance: fingers moving from 200 to 100 pixels
        // apart give 2.0, so the value rises as they close.
        double scale = mPinchDistance / distance;  
        // The scale value only gets sent while state is set to 2 (pinching)
				GameNative.pinch(2, scale);
    		requestRender();
        return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      int x = (int) event.getX();
      int y = (int) event.getY();

      // Movement can occur for an extended period of time for one-finger touches. Keep that in mind.
      if (mPinchDistance == 0 && (mTouchIsMoving || mTouchDownX != x || mTouchDownY != y)) {
        GameNative.touch(0, x, y, kActionFingerMove, 0);
        mTouchIsMoving = true;
        requestRender();
        return true;
      }
    } else {
      if(gestureDetector.onTouchEvent(event)) {
	      return true;
      } else {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
          // Up or cancel not taken by the gesture detector still ends the touch and clears pinch
          // state.
          GameNative.touch(0, (int)(event.getX()), (int)(event.getY()), kActionFingerUp, 0);
          // We're not pinching anymore (if at all)
          mPinchDistance = 0;
    	    requestRender();
          return true;
        }
			}
    }
		return super.onTouchEvent(event);
	}
}
