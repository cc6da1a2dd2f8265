package ch.walter.exam.activity.lectures;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class WebViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {


    public interface Listener {

        void onLeftToRightSwipe();

        void onRightToLeftSwipe();

    }

    /**
     * swipe limits at which a the velocity and distance is acknowledged
     * to be processed as a swipe gesture.
     */
    private static final float SWIPE_VELOCITY = 800.0f;
    private static final float SWIPE_DIST     = 100.0f;

    private Listener listener;

    public WebViewOnGestureListener(Listener listener)
    {
        this.listener = listener;
    }

    /**
     * A swipe needs one pointer, more than 100 px of horizontal travel and a horizontal speed
     * above 800 px/s. Vertical motion is ignored.
     */
    @Override
    public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // check if there has been enough movement
        // and that the velocity is not less than desired value
        if( e1 == null || e2 == null ) {
            return false;
        } if( e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
            return false;
        } else if(  (e1.getX() - e2.getX() > SWIPE_DIST) && ( Math.abs(velocityX) > SWIPE_VELOCITY) ) {
            listener.onRightToLeftSwipe();
            return true;
        } else if( (e2.getX() - e1.getX() > SWIPE_DIST) && ( Math.abs(velocityX) > SWIPE_VELOCITY) ) {
            listener.onLeftToRightSwipe();
            return true;
        }

        return false;
    }
}
