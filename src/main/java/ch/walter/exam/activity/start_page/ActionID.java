/*
 * Identifies each start page action, so entries in an ActionList can be found, inserted after or
 * removed by id.
 */
package ch.walter.exam.activity.start_page;

/**
 * Start page action id.
 * 
 */
public enum ActionID
{
	DOWNLOAD_LECTURES,
	START_LECTURES,
	DOWNLOAD_AUDIO_BOOK,
	START_AUDIO_BOOK,
	START_TEST,
	RESUME_TEST,
	TEST_SETTINGS,
	UNREGISTER_DEVICE,
	BUY_ADDITIONAL_MODULES;
}
