// Stand-in for the Unity engine's activity: it runs the engine's start and no more.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    protected String updateUnityCommandLineArguments(String commandLine) {
        return commandLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No UnityPlayer view is created or set as content here, unlike Unity's activity, which
        // does both in onCreate.
        super.onCreate(savedInstanceState);
        // The engine reads its command line from the intent's "unity" extra.
        getIntent().putExtra("unity", updateUnityCommandLineArguments(getIntent().getStringExtra("unity")));
        UnityPlayer.currentActivity = this;
    }
}
