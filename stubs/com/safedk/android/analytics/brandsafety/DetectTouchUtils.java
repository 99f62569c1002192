// Stand-in for the ad SDK's touch detection: it does nothing.
package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(Activity activity, String packageName, MotionEvent event) {
    }
}
