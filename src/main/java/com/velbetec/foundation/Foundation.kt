/*
 * Gives Unity facts about the app and device: the installed version code, the API level, the
 * release string and Java system properties. It also treats streaming-asset paths as URLs, opening
 * a stream either to test that it exists or to wrap it in FileReader.
 */
package com.velbetec.foundation

import android.os.Build
import com.unity3d.player.UnityPlayer
import java.net.URL

class Foundation {

    val applicationBundleVersion: Long
        get() = UnityPlayer.currentActivity.applicationContext.let {
            val packageInfo =
                it.packageManager.getPackageInfo(it.packageName, 0)
            // longVersionCode exists from API 28; older releases only offer the int versionCode,
            // widened here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        }

    val sdkVersion: Int
        get() {
            return Build.VERSION.SDK_INT
        }

    val releaseVersionString
        get() = Build.VERSION.RELEASE

    fun fileInStreamingAssetsExist(path: String) : Boolean {
        // An unopenable URL surfaces as an exception from openStream, so false comes only from a
        // null stream; the probe stream is closed at once.
        URL(path).openStream()?.let {
            it.close()
            return true
        }
        return false
    }

    fun openStreamingAssetsFileForRead(path: String): FileReader? {
        val inputStream = URL(path).openStream()
        return if (inputStream != null) {
            FileReader(inputStream)
        } else {
            null
        }
    }

    fun getSystemProperty(propertyName: String): String? {
        return System.getProperty(propertyName)
    }
}
