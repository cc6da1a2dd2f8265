/*
 * Extends WebView so each touch goes first to a GestureDetector set through setGestureDetector,
 * with normal WebView handling as the fallback.
 */
package ch.walter.exam.activity.lectures;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class LecturesWebView extends WebView {

    private GestureDetector gestureDetector;

    public LecturesWebView(Context context) {
        super(context);
    }

    public LecturesWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LecturesWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Until a detector is set, touches are reported unhandled, and WebView's own scrolling and
        // zooming don't run.
        if( gestureDetector == null ) {
            return false;
        }

        // || short-circuits, so an event the detector consumes never reaches WebView.
        return ( gestureDetector.onTouchEvent(event) || super.onTouchEvent(event) );
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
}
