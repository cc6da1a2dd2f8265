package ch.walter.Gesture;

public interface SwipeGestureListenerClient {
	/**
	 * Will be called if the user makes a swipe gesture to the left.
	 */
	public void onSwipeLeft();
	/**
	 * Will be called if the user makes a swipe gesture to the right.
	 */
	public void onSwipeRight();
	/**
	 * Will be called if the user makes a swipe gesture to the top.
	 */
	public void onSwipeTop();
	/**
	 * Will be called if the user makes a swipe gesture to the bottom.
	 */
	public void onSwipeBottom();
}
