/*
 * Pairs each request code with a fixed int and maps ints back to constants through a SparseArray.
 * The array is filled in a static initializer.
 */
package ch.walter.exam.activity.start_page;

import android.util.SparseArray;

public enum RequestCode {
	GET_USER_CREDENTIALS(1), 
	ADDITIONAL_MODULES_PURCHASE(2),
	START_TEST(3),
	SPLASH(4),
	TOPICS_CONFIG(5),
	LECTURES(6),
	AUDIO_BOOK(7);
	
	private int value;
	
	private static SparseArray<RequestCode> array = new SparseArray<RequestCode>();
	
		static {
			for (RequestCode item : RequestCode.values()) {
				array.put(item.getValue(), item);
			}
		}
	
        private RequestCode(int value) {
                this.value = value;
        }
        
        /**
         * For example, 3 yields START_TEST, and an unmapped value such as 8 yields null. This
         * overloads the enum's built-in valueOf(String).
         */
        public static RequestCode valueOf(int requestCode) {
             return array.get(requestCode);
        }
        
        public int getValue() {
                return value;
        }
}
