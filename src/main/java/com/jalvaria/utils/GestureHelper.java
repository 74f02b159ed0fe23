/*
 * Turns raw touch events on a view into swipes, vertical scroll steps, taps, long presses, double
 * taps and a held double tap. onTouch feeds each event to a platform GestureDetector, whose
 * callbacks land in the nested GestureListener. The listener filters them by distance, velocity
 * and timing, then calls the matching empty hook on the helper, so subclasses override only the
 * hooks they need. The doubletap flag and a 600 ms delayed runnable tie onDoubleTapEvent,
 * onLongPress and the held-double-tap callback together.
 */
package com.jalvaria.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class GestureHelper implements View.OnTouchListener {

  private final GestureDetector mGestureDetector;

  protected GestureHelper(Context context) {
    mGestureDetector = new GestureDetector(context, new GestureListener(this));
  }


  /**
   * Returns true for every event so the view stays the target for the rest of the gesture;
   * returning false on the down would stop the later moves and the up from arriving here.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    mGestureDetector.onTouchEvent(event);

    return true;
  }


  public void onSwipeRight() {
  }

  public void onSwipeLeft() {
  }

  public void onScrollUp(int px) {
  }

  public void onScrollDown(int px) {
  }

  public void onSingleTapConfirmed() {
  }

  public void onLongTap() {

  }

  public void onLongDoubleTap() {

  }

  public void onDoubleTap() {
  }

  public void onFingerUp() {
  }


  /*--------------------------
   |     G E S T U R E S      |
   --------------------------*/
  private static final class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    static final String logTag = "ActivitySwipeDetector";
    static final int MIN_DISTANCE = 5;
    /**
     * Scroll step counter starting at 1, moved by one on each vertical scroll, with the hooks
     * getting it times 4: two upward scroll events make it 2 then 3, giving onScrollUp(8) then
     * onScrollUp(12).
     */
    int progress = 1;
    private long touchDownMs = 0;
    private boolean doubletap = false;

    private final GestureHelper mHelper;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates the
     * listener.
     */
    private final Handler startRec = new Handler();
    // Fires when the second tap of a double tap is held for 600 ms
    private final Runnable mStartRec = () -> {
      if (doubletap) {
        onLongDoubleTap();
      }
      startRec.removeCallbacksAndMessages(null);
    };


    @Override
    public boolean onDoubleTap(MotionEvent e) {
      return true;
    }


    GestureListener(GestureHelper helper) {
      mHelper = helper;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      mHelper.onSingleTapConfirmed();
      return true;

    }
    @Override
    public void onLongPress(MotionEvent e) {

      // Skipped while the second tap of a double tap is down, so holding that tap does not also
      // count as a long tap.
      if(!doubletap)
        mHelper.onLongTap();

    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {

      switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
          doubletap = true;
          touchDownMs = System.currentTimeMillis();
          startRec.postDelayed(mStartRec, 600);

          break;

        case MotionEvent.ACTION_UP:
          // A release within 600 ms counts as a double tap: held 400 ms gives onDoubleTap; held
          // 700 ms does not, because mStartRec has already fired at 600.
          if (System.currentTimeMillis() - touchDownMs < 600) {
            mHelper.onDoubleTap();
          }
          // Cancelling on release stops a short double tap from also firing the long one, and
          // the gesture is over, so a later long press records again.
          startRec.removeCallbacks(mStartRec);
          doubletap = false;
          break;
      }

      return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {


      // distanceY is the change since the previous scroll event, so only moves over 5 px step the
      // counter; a negative value means the finger moved down.
      if (Math.abs(distanceY) > MIN_DISTANCE) {

        if (distanceY < 0){
          progress--;
          mHelper.onScrollDown(progress*4);
        }
        else {
          progress++;
          mHelper.onScrollUp(progress*4);
        }
      } else {
        Log.i(logTag, "Swipe was only " + Math.abs(distanceX) + " long vertically, need at least " + MIN_DISTANCE);
        return false;
      }

      return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      boolean result = false;
      try {
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
        // Only mostly horizontal flings count, and both the distance and the velocity must pass
        // 100: 150 px right at 300 px/s calls onSwipeRight and returns true, while vertical flings
        // return false.
        if (Math.abs(diffX) > Math.abs(diffY)) {
          if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
            if (diffX > 0) onSwipeRight();
            else onSwipeLeft();
            result = true;
          }
        }
      } catch (Exception exception) {
        exception.printStackTrace();
      }

      return result;
    }


    void onSwipeRight() {
      mHelper.onSwipeRight();
    }


    void onSwipeLeft() {

      mHelper.onSwipeLeft();
    }

    private void onDoubleTap() {
      doubletap = true;
      mHelper.onDoubleTap();
    }

    private void onLongDoubleTap(){

      mHelper.onLongDoubleTap();
      doubletap = false;

    }



  }

}
