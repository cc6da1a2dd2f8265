/*
 * Builds and drives the topic player screen. The constructor removes the title bar, inflates the
 * layout, finds the widgets, fills the section list and hooks up click and seek listeners that
 * forward to the Listener. The controller then pushes state in through the setters and the show
 * and hide methods, which take the view ids given by AudioButton values. Positions and durations
 * are in milliseconds and are shown as minutes:seconds.
 */
package ch.walter.exam.activity.audio_book_topic_player;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.walter.exam.R;
import ch.walter.exam.activity.audio_book_player.AudioBookTopicSectionList;
import ch.walter.exam.activity.audio_book_player.AudioButton;

public class AudioBookTopicPlayerView implements SeekBar.OnSeekBarChangeListener {

    public interface Listener {
        void onEndClick();
        void onFastForwardClick();
        void onPauseClick();
        void onProgressChanged(int progress);
        void onResumeClick();
        void onRewindClick();
        void onSkipToStartClick();
        void onTopicSectionSelected(int topicSectionIndex);
    }

    public AudioBookTopicPlayerView(Activity activity, Listener listener, AudioBookTopicSectionList sectionList) {
        this.activity = activity;
        this.listener = listener;

        initViews(activity, sectionList);
    }

    /**
     * The id is looked up in the activity on each call. GONE also frees the button's space in the
     * layout, unlike INVISIBLE.
     */
    public void hideButton(int buttonId) {
        activity.findViewById(buttonId).setVisibility(View.GONE);
    }

    /**
     * A new adapter is installed each time, so the list shows only the given topic's sections, and
     * the section index passed to onTopicSectionSelected refers to this list.
     */
    public void replaceSectionList(AudioBookTopicSectionList sectionList) {
        listView.setAdapter(new AudioBookTopicSectionListAdapter(activity, sectionList));
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    public void setCurrentPosition (int currentPosition) {
        String currentPositionText = buildTimeString(currentPosition);
        currentPositionView.setText(currentPositionText);
        // Progress uses the same milliseconds as setDuration's max, so the thumb's share of the
        // bar equals position divided by duration.
        seekBar.setProgress(currentPosition);
    }

    public void setDuration (int duration) {
        String durationText = buildTimeString(duration);
        durationView.setText(durationText);
        // The seek bar max is the duration itself, which lets a progress value be passed on
        // unchanged as a seek position.
        seekBar.setMax(duration);
    }

    public void setTitle (String title) {
        titleView.setText(title);
    }

    public void showButton(int buttonId) {
        activity.findViewById(buttonId).setVisibility(View.VISIBLE);
    }

    /**
     * Fires both for user drags and for setProgress calls. While dragging, only the label follows
     * the thumb, and no seek is sent yet.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String currentPositionText = buildTimeString(progress);
        currentPositionView.setText(currentPositionText);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek goes out only when the touch is released, so one drag produces a single seekTo
        // with the final progress.
        listener.onProgressChanged(seekBar.getProgress());
    }

    private Listener listener;
    private Activity activity;
    private TextView currentPositionView;
    private TextView durationView;
    private ListView listView;
    private SeekBar seekBar;
    private TextView titleView;

    private void initAudioButtons() {
        activity.findViewById(AudioButton.End.getValue()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEndClick();
            }
        });

        activity.findViewById(AudioButton.FastForward.getValue()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFastForwardClick();
            }
        });

        activity.findViewById(AudioButton.Pause.getValue()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPauseClick();
            }
        });

        activity.findViewById(AudioButton.Resume.getValue()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onResumeClick();
            }
        });

        activity.findViewById(AudioButton.Rewind.getValue()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRewindClick();
            }
        });

        activity.findViewById(AudioButton.SkipToStart.getValue()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSkipToStartClick();
            }
        });
    }

    private void initViews(Activity activity, AudioBookTopicSectionList sectionList) {
        // Android requires requestWindowFeature before setContentView, so these two steps must
        // stay in this order.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.setContentView(R.layout.audio_book_topic_player);

        currentPositionView = (TextView) activity.findViewById(R.id.current_position);
        durationView = (TextView) activity.findViewById(R.id.duration);
        titleView = (TextView) activity.findViewById(R.id.title);
        listView = (ListView) activity.findViewById(R.id.audio_book_topic_section_list);
        // The row position is the section index, because the adapter is built directly from
        // sectionList.
        listView.setAdapter(new AudioBookTopicSectionListAdapter(activity, sectionList));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                listener.onTopicSectionSelected(position);
            }
        });

        seekBar = (SeekBar) activity.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        // Runs after setContentView, because the buttons are found by id in the inflated layout.
        initAudioButtons();
    }

    /**
     * Integer division drops the milliseconds, and minutes are not wrapped into hours. For
     * example, 75500 becomes 75 seconds, shown as "1:15", and 3725000 becomes "62:05".
     */
    private String buildTimeString(int milliseconds) {
        int totalSeconds = milliseconds / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        // A single-digit seconds value gets a leading zero, so 5000 becomes "0:05".
        return String.valueOf(minutes) + ":" + (seconds > 9 ? "" : "0") + String.valueOf(seconds);
    }
}
