/*
 * Callbacks through which AudioBookDownloader ends a download: cancellation, an error message, or
 * success with the topic list file name.
 */
package ch.walter.exam.activity.start_page;

/**
 * Audio book downloader client interface.
 * 
 */
public interface AudioBookDownloaderClient
{
	void OnAudioBookDownloadCanceled();
	void OnAudioBookDownloadComplete(String audioBookTopicListFileName);
	void OnAudioBookDownloadError(String errorMessage);
}
