/*
 * Plays short asset sounds with a new MediaPlayer for each call. Each player releases itself when
 * its playback completes.
 */
package com.prirara.funracecaractivitygames.utility

import android.app.Activity
import android.media.MediaPlayer

class MusicUtility(private val activity: Activity) {

    // Plays a sound file from assets once.
    fun onSelection(fileName: String) {
        try {
            activity.assets.openFd(fileName).use { file ->
                MediaPlayer().apply {
                    // Offset and length select just this file's bytes within the asset descriptor.
                    setDataSource(file.fileDescriptor, file.startOffset, file.length)
                    setOnCompletionListener { it.release() }
                    prepare()
                    start()
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a missing file, is printed and the sound is skipped.
            e.printStackTrace()
        }
    }
}
