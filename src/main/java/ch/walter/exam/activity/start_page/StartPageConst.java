/*
 * Key strings for the extras that carry the audio book and lecture topic list file names.
 */
package ch.walter.exam.activity.start_page;

public class StartPageConst {

  public static final String AUDIO_BOOK_TOPIC_LIST_FILE_NAME_EXTRA = "AUDIO_BOOK_TOPIC_LIST_FILE_NAME";
  public static final String LECTURE_TOPIC_LIST_FILE_NAME_EXTRA    = "LECTURE_TOPIC_LIST_FILE_NAME";

}
