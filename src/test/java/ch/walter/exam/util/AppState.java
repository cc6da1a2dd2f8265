package ch.walter.exam.util;

/**
 * Robolectric keeps one class loader for all tests, so the app's static state would pass from
 * one test to the next: each test starts from a new process's state instead.
 */
public class AppState {
    public static void reset() {
        Config.config = null;
        Config.context = null;
        DataStorage.context = null;
        DataStorage.examDataStorage = null;
        DataStorage.globalDataStorage = null;
        FeedbackStatistics.instance = null;
    }
}
