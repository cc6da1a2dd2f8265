package ch.walter.exam.activity.lectures;

import androidx.collection.SparseArrayCompat;

/**
 * Audio player state
 */
public enum AudioPlayerState
{
    Idle(0),
    Playing(1),
    Paused(2),
    Stopped(3);

    /**
     * Numeric code per state. Codes must be unique, because valueList keeps only the last state
     * put for a code.
     */
    private int value;

    // Value list
    private static SparseArrayCompat<AudioPlayerState> valueList = new SparseArrayCompat<AudioPlayerState>();

    /**
     * This block runs after all constants and valueList exist, since enum constants are created
     * first and static fields follow in textual order.
     */
    static
    {
        for (AudioPlayerState state : AudioPlayerState.values())
            valueList.put(state.value, state);
    }


    /**
     * Constructor
     * @param value
     */
    AudioPlayerState(int value) { this.value = value; }


    /**
     * Frontend for valueOf method
     *
     * @param value
     * @return AudioPlayerState or null on error
     */
    public static AudioPlayerState valueOf(int value) { return valueList.get(value); }



    /**
     * Get value
     *
     * @return value
     */
    public int getValue() { return value; }
}
