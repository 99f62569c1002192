// Stand-in for the VkQuality library, which asks the device's GPU: a run or a test sets its start
// status and recommendation.
package com.google.android.games.vkquality;

import android.app.Activity;

public class VKQuality {
    public static int startStatus;
    public static int recommendation;

    public VKQuality(Activity activity) {
    }

    /**
     * Both arguments are ignored here; the library reads the data file.
     */
    public int StartVkQualityWithFlags(String dataFile, int flags) {
        return startStatus;
    }

    public int GetVkQuality() {
        return recommendation;
    }

    public void StopVkQuality() {
    }
}
