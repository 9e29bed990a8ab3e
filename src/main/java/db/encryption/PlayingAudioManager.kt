/*
 * Tracks the AudioPlayable items that are playing so they can be stopped together. Each stop goes
 * through stopPlaying, which calls the item's own stopPlaying and then drops it from the set,
 * logging the set contents after each change.
 */
package db.encryption

import app.logging.Logger
import com.evdedex.infra.controller.AudioPlayable

internal class PlayingAudioManager {

    /**
     * A hash set, so adding an equal item twice keeps a single entry.
     */
    private val playing = hashSetOf<AudioPlayable>()

    fun addPlaying(toAdd: AudioPlayable) {
        Logger.debug(TAG, "addPlaying: adding $toAdd")
        playing.add(toAdd)
        Logger.debug(TAG, toString())
    }

    fun addPlayingAndStopOthers(audioPlayable: AudioPlayable) {
        Logger.debug(TAG, "addPlayingAndStopOthers: adding $audioPlayable")
        // Stopping comes first, so an item that was already playing is stopped and then re-added.
        stopAllPlaying()
        addPlaying(audioPlayable)
    }

    fun removePlaying(audioPlayable: AudioPlayable) {
        Logger.debug(TAG, "removePlaying: removing $audioPlayable")
        playing.remove(audioPlayable)
        Logger.debug(TAG, toString())
    }

    fun stopAllPlaying() {
        // Iterate over a copy, since stopPlaying removes from the set
        playing.toList().forEach {
            stopPlaying(it)
        }
        Logger.debug(TAG, toString())
    }

    fun stopPlaying(audioPlayable: AudioPlayable) {
        Logger.debug(TAG, "stopPlaying: stopping and removing $audioPlayable")
        audioPlayable.stopPlaying()
        removePlaying(audioPlayable)
    }

    override fun toString(): String {
        return "Currently in list ${playing.size} items. $playing"
    }

    companion object {
        private const val TAG = "PlayingAudioManager"
    }
}
