/*
 * Playback states with fixed int codes, used when the status is stored as an int in preferences.
 * valueOf(int) maps a code back through a SparseArrayCompat that the static block fills once from
 * values(), and it returns null for a code with no state.
 */
package ch.walter.exam.activity.audio_book_player;

import androidx.collection.SparseArrayCompat;

public enum PlaybackStatus {
    IDLE (0),
    PLAYING (1),
    PAUSED (2);

    public static PlaybackStatus valueOf(int value) {
        return valueList.get(value);
    }

    public int getValue() {
        return value;
    }

    private int value;

    PlaybackStatus(int value) {
        this.value = value;
    }

    private static SparseArrayCompat<PlaybackStatus> valueList = new SparseArrayCompat<PlaybackStatus>();

    static {
        // Enum constants are created before this block runs, so values() is complete here, and
        // each code maps to exactly one state.
        for (PlaybackStatus playbackStatus : PlaybackStatus.values()) {
            valueList.put(playbackStatus.getValue(), playbackStatus);
        }
    }
}
