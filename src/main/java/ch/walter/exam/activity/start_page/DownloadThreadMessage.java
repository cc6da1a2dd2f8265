/*
 * Message types that DownloadThread posts to its Handler, each with a fixed integer sent in
 * Message.arg1; valueOf(int) maps it back through a table built in the static initializer.
 */
package ch.walter.exam.activity.start_page;

import android.util.SparseArray;

/**
 * Download thread message.
 * 
 */
public enum DownloadThreadMessage
{
	DOWNLOAD_CANCELED(0),
	DOWNLOAD_COMPLETE(1),
	ERROR(2),	
	FILE_DOWNLOAD_COMPLETE(3),
	SET_CONTENT_LENGTH(4),
	SET_DOWNLOAD_PROGRESS(5),
	SET_FILE_NAME(6);
	
	private static SparseArray<DownloadThreadMessage> array = new SparseArray<DownloadThreadMessage>();
	
    static {
        for (DownloadThreadMessage type : values()) {
            array.put(type.value, type);
        }
    }
    
    /**
     * Yields null for an integer that matches no constant.
     */
    public static DownloadThreadMessage valueOf(int value) {
        return array.get(value);
    }
    
	private int value;
	
	DownloadThreadMessage(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}
}
