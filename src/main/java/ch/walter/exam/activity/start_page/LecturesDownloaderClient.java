/*
 * Callback contract for a lecture download that reports one of three outcomes: cancellation, an
 * error with a message, or completion with the topic list file name.
 */
package ch.walter.exam.activity.start_page;

public interface LecturesDownloaderClient {
	void OnLecturesDownloadCanceled();
	void OnLecturesDownloadError(String errorMessage);
	void OnLecturesDownloadComplete(String lecturesTopicListFileName);
}
