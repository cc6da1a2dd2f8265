/*
 * Request codes with fixed integer values; valueOf(int) turns a stored integer back into its
 * constant through a lookup table that the static initializer fills once.
 */
package ch.walter.exam.activity.start_page;

import android.util.SparseArray;

/**
 * Authentication server request code.
 * 
 */
public enum AuthenticationServerRequestCode
{
	REGISTER_DEVICE(0),
	START_MODULE_SUBSCRIPTION(1),
	UNREGISTER_DEVICE(2),
	UPDATE_USER_SETTINGS(3);
	
	private static SparseArray<AuthenticationServerRequestCode> array = new SparseArray<AuthenticationServerRequestCode>();
	
    static {
        for (AuthenticationServerRequestCode type : values()) {
            array.put(type.value, type);
        }
    }
    
    /**
     * Returns null for an integer that matches no constant, as SparseArray.get does for a missing
     * key.
     */
    public static AuthenticationServerRequestCode valueOf(int value) {
        return array.get(value);
    }
    
	private int value;
	
	AuthenticationServerRequestCode(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}
}
