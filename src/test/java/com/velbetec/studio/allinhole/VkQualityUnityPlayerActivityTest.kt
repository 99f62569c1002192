/*
 * Checks how the game's activity rewrites the engine's command line. Renderer flags already
 * present are dropped, and one of -force-vulkan or -force-gles is appended. The choice depends on
 * VKQuality's status and recommendation, the Android version and a crash list of devices. launch
 * goes through the real launcher intent, and a last test checks that touches still reach the
 * activity's views.
 */
package com.velbetec.studio.allinhole

import android.os.Build
import android.view.MotionEvent
import android.view.View
import com.google.android.games.vkquality.VKQuality
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class VkQualityUnityPlayerActivityTest {

    // Launches the manifest's launcher activity as Android does; returns the engine's command line.
    private fun launch(commandLine: String?, recommendation: Int = 0, startStatus: Int = 0): String {
        // Set before setup, because UnityPlayerActivity's onCreate rewrites the command line while
        // the activity starts.
        VKQuality.recommendation = recommendation
        VKQuality.startStatus = startStatus
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        intent.putExtra("unity", commandLine)
        Robolectric.buildActivity(VkQualityUnityPlayerActivity::class.java, intent).setup()
        return UnityPlayer.currentActivity.intent.getStringExtra("unity")!!
    }

    @Test
    fun launchSelectsVulkanOnEngineCommandLine() {
        // -force-gles30 is dropped and -force-vulkan is appended after the rest.
        assertEquals("-logFile out.txt -force-vulkan", launch("-force-gles30 -logFile out.txt"))
    }

    @Test
    fun vulkanOnlyForRecommendation0Or1WithStartStatus0() {
        assertEquals("-force-vulkan", launch(null, recommendation = 1))
        assertEquals("-force-gles", launch(null, recommendation = 2))
        assertEquals("-force-gles", launch(null, startStatus = 1))
    }

    @Test
    fun crashListMatchesManufacturerAndModelIgnoringCase() {
        // Lowercase names still hit the crash list; changing only the manufacturer leaves it.
        ShadowBuild.setManufacturer("oneplus")
        ShadowBuild.setModel("cph2573")
        assertEquals("-force-gles", launch(null))
        ShadowBuild.setManufacturer("samsung")
        assertEquals("-force-vulkan", launch(null))
    }

    @Test
    fun androidBelow10UsesGles() {
        // P is API 28, Android 9.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        assertEquals("-force-gles", launch(null))
    }

    @Test
    fun givenRendererFlagsAreRemovedAsWholeTokens() {
        // -force-gles31aep goes as a whole token, x-force-vulkan stays as a different token, and
        // the given -force-vulkan is dropped and appended again.
        assertEquals("x-force-vulkan -force-vulkan", launch("-force-gles31aep x-force-vulkan -force-vulkan"))
    }

    @Test
    fun touchReachesTheActivitysViews() {
        var touched = false
        val activity = Robolectric.buildActivity(VkQualityUnityPlayerActivity::class.java).setup().get()
        activity.setContentView(View(activity).apply { setOnTouchListener { _, _ -> touched = true; true } })
        ShadowLooper.idleMainLooper()
        // A down event at (100, 300) with no modifier keys.
        val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 300f, 0)
        assertTrue(activity.dispatchTouchEvent(event))
        assertTrue(touched)
    }
}
