/*
 * Checks DiskUtilities' two free-space figures under Robolectric. The shadow StorageManager maps
 * every path to one volume id and grants a fixed byte count only to that id, so the allocatable
 * figure can be compared exactly. The app-specific figure is compared against the real external
 * files folder. Each test first launches the game's activity, whose onCreate sets
 * UnityPlayer.currentActivity, the activity the helper reads.
 */
package com.velbetec.diskutility

import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import com.unity3d.player.UnityPlayer
import com.velbetec.studio.allinhole.VkQualityUnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.UUID
import kotlin.math.abs

// Robolectric has no storage service: this gives its answer for the external files folder's volume.
@Implements(StorageManager::class)
class ShadowVolumeStorageManager {
    @Implementation
    fun getUuidForPath(path: File): UUID = VOLUME

    /**
     * Any other id yields 0, so getting 123,456,789 back shows the code passed on the id it got
     * from getUuidForPath.
     */
    @Implementation
    fun getAllocatableBytes(storageUuid: UUID): Long = if (storageUuid == VOLUME) ALLOCATABLE else 0

    companion object {
        /**
         * Drawn once when the companion loads and shared by both methods.
         */
        val VOLUME: UUID = UUID.randomUUID()
        const val ALLOCATABLE = 123_456_789L
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVolumeStorageManager::class])
class DiskUtilitiesTest {

    private val diskUtilities = DiskUtilities()

    @Before
    fun launch() {
        Robolectric.buildActivity(VkQualityUnityPlayerActivity::class.java).setup()
    }

    // Free space moves with other writers on the machine, so it is compared to within a megabyte.
    private fun assertAboutFreeSpaceOfExternalFilesFolder(actual: Long) {
        val expected = UnityPlayer.currentActivity.getExternalFilesDir(null)!!.freeSpace
        // Infix shl binds tighter than <, so the bound is 1 shl 20 = 1,048,576 bytes; on failure
        // the message prints both figures.
        assertTrue("$actual is not $expected", abs(actual - expected) < 1 shl 20)
    }

    @Test
    fun appSpecificFreeSpaceIsTheExternalFilesFolders() {
        assertAboutFreeSpaceOfExternalFilesFolder(diskUtilities.appSpecificFreeSpace)
    }

    @Test
    fun appSpecificFreeSpaceIsMinusOneWithoutExternalFilesFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN)
        // With the storage state set to unknown, the test expects -1 rather than a size.
        assertEquals(-1L, diskUtilities.appSpecificFreeSpace)
    }

    @Test
    fun allocatableFreeSpaceIsWhatStorageManagerAllowsForTheVolume() {
        assertEquals(ShadowVolumeStorageManager.ALLOCATABLE, diskUtilities.storageAllocatableFreeSpace)
    }

    @Test
    fun allocatableFreeSpaceFallsBackBelowApi26() {
        // SDK level 25 predates getAllocatableBytes, which arrived in API 26, so the figure should
        // fall back to the folder's free space.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        assertAboutFreeSpaceOfExternalFilesFolder(diskUtilities.storageAllocatableFreeSpace)
    }
}
