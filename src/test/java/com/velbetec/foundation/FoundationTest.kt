/*
 * Exercises Foundation's device facts and its streaming-asset access against a zip built on the
 * fly. The asset is reached through a jar: URL, the way an entry inside an APK is addressed. Each
 * test first launches the game's activity before calling Foundation.
 */
package com.velbetec.foundation

import android.os.Build
import com.velbetec.studio.allinhole.VkQualityUnityPlayerActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.FileNotFoundException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class FoundationTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val foundation = Foundation()

    @Before
    fun launch() {
        Robolectric.buildActivity(VkQualityUnityPlayerActivity::class.java).setup()
    }

    @Test
    fun bundleVersionAndOsFacts() {
        // The expected 1 and 35 are fixed numbers, so they must follow the app's bundle version
        // and the SDK level Robolectric emulates.
        assertEquals(1L, foundation.applicationBundleVersion)
        assertEquals(35, foundation.sdkVersion)
        assertEquals(Build.VERSION.RELEASE, foundation.releaseVersionString)
        // The property stays set in this JVM after the test ends.
        System.setProperty("foundation.test", "set")
        assertEquals("set", foundation.getSystemProperty("foundation.test"))
    }

    @Test
    fun streamingAssetIsReadThroughFileReader() {
        val apk = folder.newFile("game.apk")
        // use closes the stream, which writes the zip's central directory; without it the entry
        // could not be found.
        ZipOutputStream(apk.outputStream()).use {
            it.putNextEntry(ZipEntry("assets/level.bin"))
            it.write(byteArrayOf(1, 2, 3))
        }
        // jar:file:<path>!/<entry> names an entry inside an archive, the form
        // java.net.JarURLConnection opens.
        val url = "jar:file:${apk.path}!/assets/level.bin"

        assertTrue(foundation.fileInStreamingAssetsExist(url))
        val reader = foundation.openStreamingAssetsFileForRead(url)!!
        // Three bytes read two at a time give [1, 2], then [3], then null at the end.
        assertArrayEquals(byteArrayOf(1, 2), reader.read(2))
        assertArrayEquals(byteArrayOf(3), reader.read(2))
        assertNull(reader.read(2))
        reader.close()
        // A missing entry throws FileNotFoundException instead of giving false.
        assertThrows(FileNotFoundException::class.java) {
            foundation.fileInStreamingAssetsExist("jar:file:${apk.path}!/assets/missing.bin")
        }
    }
}
