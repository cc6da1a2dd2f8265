/*
 * Persistent start page settings: whether the audio book and the lectures have been downloaded,
 * and their topic list file names. The object is serializable and is stored through the exam data
 * storage under a fixed file name. Builder.create returns the saved copy if that file exists and
 * otherwise a new object with defaults. Every setter changes the field and then saves the whole
 * object at once. As a result, the stored file always reflects the last successful setter call.
 */
package ch.walter.exam.activity.start_page;

import ch.walter.exam.util.DataStorage;

import java.io.IOException;
import java.io.Serializable;

public class StartPagePreferences implements Serializable, DataStorage.Storable {

  /**
   * This ID and the field layout define the serialized form that create reads back from earlier
   * saves.
   */
  private static final long    serialVersionUID  = 1L;
  private static final String  STORAGE_FILE_NAME = "StartPagePreferences.ser";

  private boolean              audioBookDownloaded         = false;
  private String               audioBookTopicListFileName  = "";

  private boolean              lecturesDownloaded          = false;
  private String               lecturesTopicListFileName   = "";

  public static class Builder {
    public static StartPagePreferences create() throws ClassNotFoundException, IOException {
      StartPagePreferences startPagePref;
      DataStorage examDataStorage = DataStorage.getExamDataStorage();
      if (examDataStorage.fileExists(STORAGE_FILE_NAME)) {
        // The stored object is cast to this class, so a file holding any other type fails with a
        // ClassCastException.
        startPagePref = (StartPagePreferences)examDataStorage.load(STORAGE_FILE_NAME);
      }
      else {
        startPagePref = new StartPagePreferences();
      }
      return startPagePref;
    }
  }
  
  /**
   * Private, so that instances come only from Builder.create, either loaded or fresh.
   */
  private StartPagePreferences() {
  }

  public boolean isLecturesDownloaded() {
    return lecturesDownloaded;
  }

  public void setLecturesDownloaded(boolean lecturesDownloaded) throws IOException {
    // The field is updated before saving, so if save throws, the in-memory value has already
    // changed.
    this.lecturesDownloaded = lecturesDownloaded;
    DataStorage.getExamDataStorage().save(this);
  }

  public boolean isAudioBookDownloaded() {
    return audioBookDownloaded;
  }

  public void setAudioBookDownloaded(boolean audioBookDownloaded) throws IOException {
    this.audioBookDownloaded = audioBookDownloaded;
    DataStorage.getExamDataStorage().save(this);
  }

  public String getAudioBookTopicListFileName() {
    return audioBookTopicListFileName;
  }

  public void setAudioBookTopicListFileName(String audioBookTopicListFileName) throws IOException {
    this.audioBookTopicListFileName = audioBookTopicListFileName;
    DataStorage.getExamDataStorage().save(this);
  }

  public String getLecturesTopicListFileName() {
    return lecturesTopicListFileName;
  }

  public void setLecturesTopicListFileName(String lecturesTopicListFileName) throws IOException {
    this.lecturesTopicListFileName = lecturesTopicListFileName;
    DataStorage.getExamDataStorage().save(this);
  }

  /**
   * This is the same name that create checks and loads from.
   */
  @Override
  public String getStorageFileName() {
    return STORAGE_FILE_NAME;
  }

}
