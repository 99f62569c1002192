/*
 * Drives the whole app once from JVM system properties. It sets the answers VKQuality gives,
 * launches the launcher activity with an optional engine command line, and prints the resulting
 * command line, device facts and free space. It then writes and reads back one local and one
 * shared preference, and, if an asset is named, reads its first bytes.
 */
package com.velbetec.studio.allinhole

import com.google.android.games.vkquality.VKQuality
import com.unity3d.player.UnityPlayer
import com.velbetec.diskutility.DiskUtilities
import com.velbetec.foundation.Foundation
import com.velbetec.sdk.runtimeprefs.Preferences
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start, not a test: Android (Robolectric) launches the game's activity, then this plays the
 * game's scripts and calls each plug-in once. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        // Integer.getInteger reads -Drecommendation and -Dstatus and falls back to 0 when one is
        // missing or not a number; 0 and 0 select Vulkan.
        VKQuality.recommendation = Integer.getInteger("recommendation", 0)
        VKQuality.startStatus = Integer.getInteger("status", 0)
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // Without -Dunity the extra is null; as the activity tests show, a renderer flag is still
        // appended.
        intent.putExtra("unity", System.getProperty("unity"))
        Robolectric.buildActivity(VkQualityUnityPlayerActivity::class.java, intent).setup()
        println("engine command line: " + UnityPlayer.currentActivity.intent.getStringExtra("unity"))

        val foundation = Foundation()
        println("bundle version: " + foundation.applicationBundleVersion)
        println("SDK level: " + foundation.sdkVersion)
        println("release: " + foundation.releaseVersionString)
        val property = System.getProperty("property", "java.version")
        println("system property $property: " + foundation.getSystemProperty(property))
        println("app-specific free space: " + DiskUtilities().appSpecificFreeSpace)

        val preferences = Preferences()
        val key = System.getProperty("key", "coins")
        // Without -Dvalue both calls get null, which for the local value removes the key.
        preferences.setLocalValue(key, System.getProperty("value"))
        preferences.setSharedValue(key, System.getProperty("value"))
        println("local $key: " + preferences.getLocalValue(key))
        println("shared $key: " + preferences.getSharedValue(key))

        // Without -Dasset the run ends here; the asset is a jar: URL as in FoundationTest.
        val asset = System.getProperty("asset") ?: return
        println("asset exists: " + foundation.fileInStreamingAssetsExist(asset))
        val reader = foundation.openStreamingAssetsFileForRead(asset)!!
        // read gives null on an empty asset, which prints as null; at most 16 bytes are shown.
        println("asset's first bytes: " + reader.read(16)?.contentToString())
        reader.close()
    }
}
