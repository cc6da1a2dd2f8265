package ch.walter.exam.activity.audio_book_player;

import ch.walter.exam.R;

/**
 * The buttons of the topic player screen. Each value is the view id of the button in
 * R.layout.audio_book_topic_player.
 */
public enum AudioButton {
    End (R.id.end_btn),
    FastForward (R.id.fast_forward_btn),
    Pause (R.id.pause_btn),
    Play (R.id.play_btn),
    Resume (R.id.resume_btn),
    Rewind (R.id.rewind_btn),
    SkipToStart (R.id.skip_to_start_btn);

    public int getValue() {
        return value;
    }

    private int value;

    AudioButton(int value) {
        this.value = value;
    }
}
