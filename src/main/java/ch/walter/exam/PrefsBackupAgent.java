/*
 * Registers a backup helper so the shared preferences file named PREF_UNIQUE_ID is backed up and
 * restored under the key prefs.
 */
package ch.walter.exam;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class PrefsBackupAgent extends BackupAgentHelper {
    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, "PREF_UNIQUE_ID");
        addHelper("prefs", helper);
    }
}
