/*
 * Turns a fling reported by an Android GestureDetector into one of four swipe callbacks on the
 * client passed in. It uses the axis that moved farther and needs both distance and speed above
 * fixed limits.
 */
package ch.walter.Gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener{
	
	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;
	
	private SwipeGestureListenerClient client;

	public SwipeGestureListener(SwipeGestureListenerClient client) {
		this.client = client;
	}
	/**
	 * Returning true consumes the down event, so a detector fed from a view's touch events keeps
	 * getting the rest of the gesture, including the fling.
	 */
	@Override
    public boolean onDown(MotionEvent e) {
        return true;
    }
    
    @Override
    public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY) {  
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
        
        // A tie goes to the vertical branch; e.g. dx=150, dy=-40 is horizontal, and with
        // |velocityX| over 100 it calls onSwipeRight because dx is positive.
        if(Math.abs(diffX) > Math.abs(diffY)) {
            if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffX > 0) {
                	client.onSwipeRight();	
                }
                else {
                	client.onSwipeLeft();
                }
            }
        }
        else {
            if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if(diffY>0) {
                	client.onSwipeBottom();
                }
                else {
                	client.onSwipeTop();
                }
            }
        }
        return true;
    }
}
