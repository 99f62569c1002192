/*
 * Reports free space in bytes for the current Unity activity's external files directory. The
 * allocatable getter uses StorageManager on API 26 and above. It falls back to
 * appSpecificFreeSpace on older releases, or when the manager or the directory is null.
 */
package com.velbetec.diskutility

import android.os.Build
import android.os.storage.StorageManager
import androidx.core.content.ContextCompat
import com.unity3d.player.UnityPlayer

class DiskUtilities {

    val storageAllocatableFreeSpace: Long
        get() {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val context = UnityPlayer.currentActivity
                val storageManager =
                    ContextCompat.getSystemService(context, StorageManager::class.java)
                if (storageManager == null) {
                    appSpecificFreeSpace
                } else {
                    val file = context.getExternalFilesDir(null)
                    if (file == null) {
                        appSpecificFreeSpace
                    } else {
                        // Maps the directory to its storage volume UUID, because
                        // getAllocatableBytes takes a volume, not a path.
                        val id = storageManager.getUuidForPath(file)
                        storageManager.getAllocatableBytes(id)
                    }
                }
            } else appSpecificFreeSpace
        }

    val appSpecificFreeSpace: Long
        get() {
            val externalFilesDir = UnityPlayer.currentActivity.getExternalFilesDir(null)
            // Yields -1 instead of throwing when there is no external files directory.
            return externalFilesDir?.freeSpace ?: -1
        }

}
