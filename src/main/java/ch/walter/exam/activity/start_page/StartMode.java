/*
 * Four modes a start page can be entered in.
 */
package ch.walter.exam.activity.start_page;

public enum StartMode {
    PLAY_AUDIO_BOOK,
    START_EXAM,
    SELECT_TOPICS,
    SHOW_LECTURES
}
