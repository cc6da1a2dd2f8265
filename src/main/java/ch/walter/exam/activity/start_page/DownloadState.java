/*
 * Lifecycle of a DownloadThread: IDLE after construction, DOWNLOADING once run starts, CANCELED
 * after cancelDownload.
 */
package ch.walter.exam.activity.start_page;

/**
 * Download state
 */
public enum DownloadState
{
	DOWNLOADING,
	IDLE,
	CANCELED
}
