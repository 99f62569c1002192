// Stand-in for Firebase's Unity activity, which is not served: the engine's activity and nothing more.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
