/*
 * Picks the graphics renderer for a Unity activity and writes it into Unity's command-line
 * arguments. updateUnityCommandLineArguments first applies the parent class's changes, then calls
 * checkVkQuality. That check rules out devices below Android 10 and devices in the table;
 * otherwise it asks the VkQuality library for a recommendation and stops the library afterward.
 * Any existing forced-renderer flag is stripped before one -force-vulkan or -force-gles flag is
 * appended. Touch events are also reported to a touch-detection utility before normal dispatch.
 */
package com.velbetec.studio.allinhole;

import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.games.vkquality.VKQuality;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class VkQualityUnityPlayerActivity extends MessagingUnityPlayerActivity {

    private static final String TAG = "ALL_VKQUALITY";

    // Exact manufacturer/model pairs with a known Vulkan crash; these always use OpenGL ES.
    private static final String[][] GLES_ONLY_DEVICES = {
            {"OnePlus", "CPH2573"},
            {"OnePlus", "CPH2585"},
            {"OnePlus", "CPH2649"},
            {"OnePlus", "CPH2691"},
            {"OnePlus", "CPH2707"},
            {"OnePlus", "CPH2723"},
            {"OnePlus", "CPH2745"},
            {"OnePlus", "CPH2793"},
            {"vivo", "I2221"},
            {"vivo", "I2405"},
            {"vivo", "V2318"},
            {"vivo", "V2404"},
            {"vivo", "V2427"},
            {"vivo", "V2511"},
            {"OPPO", "CPH2729"},
            {"OPPO", "CPH2757"},
            {"motorola", "motorola edge 70"},
            {"Nothing", "A059P"},
            {"OPPO", "CPH2841"},
            {"OPPO", "CPH2865"},
            {"OnePlus", "CPH2447"},
            {"OnePlus", "CPH2661"},
            {"OnePlus", "CPH2767"},
            {"Xiaomi", "24053PY09I"},
            {"Xiaomi", "24069PC21I"},
            {"Xiaomi", "2411DRN47I"},
            {"Xiaomi", "2510DPC44G"},
            {"realme", "RMX5051"},
            {"vivo", "I2009"},
            {"vivo", "I2017"},
            {"vivo", "I2019"},
            {"vivo", "I2220"},
            {"vivo", "I2401"},
            {"vivo", "I2407"},
            {"vivo", "V2521"},
            {"vivo", "V2548"},
            {"asus", "ASUS_AI2401_D"},
            {"motorola", "motorola signature"},
            {"samsung", "SM-S942B"},
    };

    /**
     * Returns true only for known affected models.
     */
    private static boolean requiresGlesForKnownVulkanCrash() {
        for (String[] device : GLES_ONLY_DEVICES) {
            // Both manufacturer and model must match, ignoring case, so a listed model string from
            // a different manufacturer stays eligible for Vulkan.
            if (device[0].equalsIgnoreCase(Build.MANUFACTURER) &&
                device[1].equalsIgnoreCase(Build.MODEL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether Vulkan is recommended for the current device. Older devices,
     * VkQuality runtime or cleanup failures, and known crash exceptions use OpenGL ES.
     *
     * @return true if Vulkan should be enabled
     */
    private boolean checkVkQuality()
    {
        // VkQuality requires Android 10+.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Log.i(TAG, "OpenGL ES: Android version below 10");
            return false;
        }

        if (requiresGlesForKnownVulkanCrash()) {
            Log.i(TAG, "OpenGL ES: known Vulkan crash on " + Build.MANUFACTURER + " " + Build.MODEL);
            return false;
        }

        // Declared outside the try so the finally block can stop the instance even when start or
        // query throws.
        VKQuality vkQuality = null;
        boolean useVulkan = false;

        try {
            vkQuality = new VKQuality(this);

            // Any non-zero status leaves useVulkan at its false default.
            int status = vkQuality.StartVkQualityWithFlags("", 2);
            if (status == 0) {
                // A tier other than 0 or 1, for example 2, leaves useVulkan false and selects
                // OpenGL ES.
                int deviceTier = vkQuality.GetVkQuality();

                // Recommendations 0 and 1 mean Vulkan
                useVulkan = deviceTier == 0 ||
                        deviceTier == 1;

                Log.i(TAG, "Recommendation: " + deviceTier);
            } else {
                Log.w(TAG, "OpenGL ES: VkQuality initialization failed: " + status);
            }

        } catch (RuntimeException | LinkageError e) {
            Log.w(TAG, "OpenGL ES: VkQuality unavailable", e);

        } finally {
            if (vkQuality != null) {
                try {
                    vkQuality.StopVkQuality();
                } catch (RuntimeException | LinkageError e) {
                    Log.w(TAG, "OpenGL ES: VkQuality cleanup failed", e);
                    // A cleanup failure overrides an earlier positive recommendation, so Vulkan
                    // needs both a good tier and a clean stop.
                    useVulkan = false;
                }
            }
        }

        return useVulkan;
    }

    /**
     * Injects the renderer selected by VkQuality into Unity's command-line arguments.
     *
     * @param commandLine Unity's original command-line argument string
     * @return Updated Unity command-line argument string containing the selected renderer
     */
    @Override
    protected String updateUnityCommandLineArguments(String commandLine) {
        // The parent's changes are applied first so that any renderer flag it adds is also
        // stripped below.
        commandLine = super.updateUnityCommandLineArguments(commandLine);

        boolean useVulkan = checkVkQuality();

        // The lookarounds only match whole whitespace-separated tokens: "x -force-gles30 -y"
        // becomes "x  -y" (the inner double space is kept), while "-force-vulkanX" is left alone;
        // null becomes an empty string.
        String cleanCommandLine = commandLine == null
                ? ""
                : commandLine.replaceAll("(?<!\\S)-force-(?:vulkan|gles(?:20|30|31aep|31|32)?)(?!\\S)", "").trim();

        String renderingMode = useVulkan ? "-force-vulkan" : "-force-gles";
        Log.i(TAG, "Selected renderer: " + renderingMode);

        // An empty remainder returns the flag by itself, which avoids a leading space.
        return cleanCommandLine.isEmpty() ? renderingMode : cleanCommandLine + " " + renderingMode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // The event is reported first, and the return value comes only from the normal dispatch.
        DetectTouchUtils.activityOnTouch(this, "com.google.firebase.messaging", ev);
        return super.dispatchTouchEvent(ev);
    }
}
