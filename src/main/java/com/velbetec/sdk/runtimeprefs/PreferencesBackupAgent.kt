/*
 * Registers two SharedPreferences helpers under distinct keys. One backs up the
 * SHARED_PREFERENCES_FILE_KEY file, the other the file named by Preferences.GetKey for the
 * application context.
 */
package com.velbetec.sdk.runtimeprefs

import android.app.backup.BackupAgentHelper
import android.app.backup.SharedPreferencesBackupHelper

/**
 * Handles both shared and local preferences backup/restore
 */
class PreferencesBackupAgent : BackupAgentHelper() {
    override fun onCreate() {
        addHelper("com.velbetec.shared", SharedPreferencesBackupHelper(this, Preferences.SHARED_PREFERENCES_FILE_KEY))
        addHelper("com.velbetec.local", SharedPreferencesBackupHelper(this, Preferences.GetKey(applicationContext)))
    }
}
