/*
 * Checks where Preferences stores local and shared values and how often it asks Android to back
 * them up. Local values live in a file named after the device's ANDROID_ID, which launch sets to
 * device1. Values left in the legacy file move there on first read. The backups counter reads the
 * BackupManager.dataChanged calls Robolectric recorded, so each test pins the exact number of
 * backup requests its changes make.
 */
package com.velbetec.sdk.runtimeprefs

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import com.unity3d.player.UnityPlayer
import com.velbetec.studio.allinhole.VkQualityUnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {

    private val preferences = Preferences()

    @Before
    fun launch() {
        Robolectric.buildActivity(VkQualityUnityPlayerActivity::class.java).setup()
        Settings.Secure.putString(UnityPlayer.currentActivity.contentResolver, Settings.Secure.ANDROID_ID, "device1")
    }

    private fun file(name: String): SharedPreferences =
        UnityPlayer.currentActivity.getSharedPreferences(name, Context.MODE_PRIVATE)

    private val backups get() = shadowOf(BackupManager(UnityPlayer.currentActivity)).dataChangedCount

    @Test
    fun localValueIsSetInTheDeviceFileAndNullRemovesIt() {
        preferences.setLocalValue("coins", "40")
        assertEquals("40", file("com.velbetec.sdk.runtimeprefs.local.device1").getString("coins", null))
        assertEquals("40", preferences.getLocalValue("coins"))
        preferences.setLocalValue("coins", null)
        assertNull(preferences.getLocalValue("coins"))
        // Setting and removing make one backup request each; the reads add none.
        assertEquals(2, backups)
    }

    @Test
    fun legacyLocalValueIsMovedToTheDeviceFileOnFirstRead() {
        // commit writes synchronously, so the value is stored before Preferences reads it; writing
        // the file directly makes no backup request.
        file(Preferences.LEGACY_LOCAL_PREFERENCES_FILE_KEY).edit().putString("coins", "40").commit()
        assertEquals("40", preferences.getLocalValue("coins"))
        assertFalse(file(Preferences.LEGACY_LOCAL_PREFERENCES_FILE_KEY).contains("coins"))
        assertEquals("40", file("com.velbetec.sdk.runtimeprefs.local.device1").getString("coins", null))
        // Moving the value counts as one change.
        assertEquals(1, backups)
    }

    @Test
    fun deleteRemovesLocalValueFromBothFiles() {
        file(Preferences.LEGACY_LOCAL_PREFERENCES_FILE_KEY).edit().putString("coins", "40").commit()
        preferences.setLocalValue("coins", "50")
        preferences.deleteLocalValue("coins")
        // null here also proves the legacy copy is gone, since a leftover would be moved back on
        // read.
        assertNull(preferences.getLocalValue("coins"))
        // One request for the set and one for the delete, though the delete clears two files.
        assertEquals(2, backups)
    }

    @Test
    fun sharedValueIsSetReadAndDeleted() {
        preferences.setSharedValue("coins", "40")
        assertEquals("40", preferences.getSharedValue("coins"))
        preferences.deleteSharedValue("coins")
        assertNull(preferences.getSharedValue("coins"))
        assertEquals(2, backups)
    }

    @Test
    fun backupAgentIsRegisteredAndCreated() {
        // The manifest must name PreferencesBackupAgent as the app's backup agent.
        assertEquals(PreferencesBackupAgent::class.java.name, UnityPlayer.currentActivity.applicationInfo.backupAgentName)
        Robolectric.buildBackupAgent(PreferencesBackupAgent::class.java).create()
    }
}
