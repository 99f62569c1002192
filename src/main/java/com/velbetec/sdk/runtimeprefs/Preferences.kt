package com.velbetec.sdk.runtimeprefs

import android.app.backup.BackupManager
import android.content.Context
import android.provider.Settings

import com.unity3d.player.UnityPlayer

class Preferences {
    companion object {
        const val LEGACY_LOCAL_PREFERENCES_FILE_KEY = "com.velbetec.sdk.runtimeprefs.local"
        const val SHARED_PREFERENCES_FILE_KEY = "com.velbetec.sdk.runtimeprefs.shared"

        // Device-specific local preferences file name, built from the Android ID
        fun GetKey(applicationContext: Context): String {
            // ANDROID_ID is read on every call, so a file restored from another device carries a
            // different name and is not read here. A null ID would give the name suffix "null".
            val androidId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            return "${LEGACY_LOCAL_PREFERENCES_FILE_KEY}.${androidId}"
        }
    }

    //region ------------------------------------------------- LOCAL PREFERENCES

    // This uses a device-specific preferences file, which isn't the same that is used for the shared values
    fun getLocalValue(key: String): String? {
        // Requires a current Unity activity; every method here reads preferences through it.
        val activity = UnityPlayer.currentActivity

        // Values still in the legacy local preferences file are moved to the device-specific one
        val legacyPrefs = activity.getSharedPreferences(LEGACY_LOCAL_PREFERENCES_FILE_KEY, Context.MODE_PRIVATE)
        val localPrefs = activity.getSharedPreferences(GetKey(activity.applicationContext), Context.MODE_PRIVATE)
        // The legacy value is migrated on first read and returned directly; later reads then come
        // only from the device-specific file.
        if (legacyPrefs.contains(key)) {
            val value = legacyPrefs.getString(key, null)

            val localEditor = localPrefs.edit()
            // A null value is stored as a removal, so a migrated null leaves no key behind.
            localEditor.putString(key, value)
            localEditor.apply()

            val legacyEditor = legacyPrefs.edit()
            legacyEditor.remove(key)
            legacyEditor.apply()

            // Tells the backup service this app's data changed so a backup gets scheduled.
            BackupManager(activity).dataChanged()
            return value
        }

        // Null when the key exists in neither file.
        return localPrefs.getString(key, null)
    }

    /**
     * Passing null removes the key.
     */
    fun setLocalValue(key: String, value: String?) {
        val activity = UnityPlayer.currentActivity
        val localPreferences = activity.getSharedPreferences(GetKey(activity.applicationContext), Context.MODE_PRIVATE)
        val editor = localPreferences.edit()
        editor.putString(key, value)
        editor.apply()

        BackupManager(activity).dataChanged()
    }

    fun deleteLocalValue(key: String) {
        val activity = UnityPlayer.currentActivity

        // The key is removed from both the legacy and the device-specific local preferences files
        val legacyEditor = activity.getSharedPreferences(LEGACY_LOCAL_PREFERENCES_FILE_KEY, Context.MODE_PRIVATE)
                .edit()
        // Removing from the legacy file too keeps a stale legacy copy from being migrated back on
        // the next read.
        legacyEditor.remove(key)
        legacyEditor.apply()

        val localEditor = activity.getSharedPreferences(GetKey(activity.applicationContext), Context.MODE_PRIVATE)
                .edit()
        localEditor.remove(key)
        localEditor.apply()

        BackupManager(activity).dataChanged()
    }

    //endregion

    //region ------------------------------------------------- SHARED PREFERENCES

    // This uses a custom shared preferences file not shared with other apps, but sync with the cloud backup
    fun getSharedValue(key: String): String? {
        return UnityPlayer.currentActivity
                .getSharedPreferences(SHARED_PREFERENCES_FILE_KEY, Context.MODE_PRIVATE)
                .getString(key, null)
    }

    fun setSharedValue(key: String, value: String?) {
        val activity = UnityPlayer.currentActivity
        val sharedPreferences = activity.getSharedPreferences(SHARED_PREFERENCES_FILE_KEY, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()

        BackupManager(activity).dataChanged()
    }

    fun deleteSharedValue(key: String) {
        val activity = UnityPlayer.currentActivity
        val sharedPreferences = activity.getSharedPreferences(SHARED_PREFERENCES_FILE_KEY, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.remove(key)
        editor.apply()

        BackupManager(activity).dataChanged()
    }
    //endregion

}
