package ch.walter.exam.activity.audio_book_player;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import ch.walter.exam.R;

/**
 * View class of the audio book player activity.
 */
public class AudioBookPlayerView implements AudioBookTopicListAdapter.Listener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Listener interface to be implemented by a controller class of this view.
     */
    public interface Listener {
        /**
         * Function shall be called after the progressControls (TextView "Current Position", TextView "Duration" and
         * SeekBar) are created (and had their IDs assigned).
         */
        void onProgressControlsChanged();
        /**
         * Function shall be called after the user changed the progressControls (i.e dragged the SeekBar Thumb
         * and lifted the finger afterward). It is used by the Controller to update the model accordingly.
         *
         * @param value new value of the SeekBar.
         */
        void onProgressChanged(int value);
        /**
         * Function shall be called after the user selected a topic
         * (by clicking an item of the topicsList).
         *
         * @param index The index of the selected topic.
         */
        void onTopicSelected(int index);
        /**
         * Function shall be called when a user clicks a button within a topicsListItem.
         *
         * @param index The index of the selected topic.
         */
        void onTopicListItemButtonClick(int index);
    }

    private Activity activity;
    private Listener listener;
    private AudioBookTopicListAdapter listViewAdapter;
    private ListView listView;

    public AudioBookPlayerView(Activity activity, Listener listener, AudioBookTopicList topicList) {
        this.activity = activity;
        this.listener = listener;
        initViews(activity, topicList);
    }

    /**
     * Make a disabled button available to the user.
     *
     * @param buttonId ID of the button to be enabled.
     */
    public void enableButton(int buttonId) {
        View b = activity.findViewById(buttonId);
        b.setEnabled(true);
    }

    /**
     * Make a button unavailable in an activity.
     *
     * @param buttonId ID of the button to be disabled.
     */
    public void disableButton(int buttonId) {
        View b = activity.findViewById(buttonId);
        b.setEnabled(false);
    }

    /**
     * Set the position of the current topic.
     *
     * @param millis Position in milliseconds.
     */
    public void setCurrentPosition(int millis) {
        // The progress controls exist only after the adapter has bound the selected row. Until
        // then the call is ignored.
        if (listViewAdapter.getCurrentPositionView() == null) {
            return;
        }
        listViewAdapter.getCurrentPositionView().setText(buildTimeString(millis));
        // Progress uses the same millisecond scale as the maximum set in setDuration.
        listViewAdapter.getSeekBar().setProgress(millis);

    }

    /**
     * Set the duration of the current topic.
     *
     * @param millis Duration in milliseconds.
     */
    public void setDuration(int millis) {
        if (listViewAdapter.getDurationView() == null) {
            return;
        }
        listViewAdapter.getDurationView().setText(buildTimeString(millis));
        // The maximum is the duration in milliseconds, so a position value maps directly onto the
        // bar.
        listViewAdapter.getSeekBar().setMax(millis);
    }

    /**
     * Set an adapter to listView.
     *
     * @param adapter Adapter to be set.
     */
    public void setListViewAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Update the topic list view.
     */
    public void updateTopicList() {
        // The cast holds because initViews sets a BaseAdapter subclass. Notifying rebinds all
        // visible rows.
        BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
        adapter.notifyDataSetChanged();
    }


    /* AudioBookTopicListAdapter.Listener interface */

    @Override
    public void onTopicListItemButtonClick(int index) {
        listener.onTopicListItemButtonClick(index);
    }

    /* OnSeekBarChangeListener interface */

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for both programmatic and user changes, so the position label follows the thumb
        // while it is dragged.
        String timeString = buildTimeString(progress);
        listViewAdapter.getCurrentPositionView().setText(timeString);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek is sent once, when the finger is lifted, not for every intermediate progress
        // value.
        listener.onProgressChanged(seekBar.getProgress());
    }

    @Override
    public void onProgressControlsChange() {
        // Each bind may produce a new SeekBar, so the listener is attached again every time.
        listViewAdapter.getSeekBar().setOnSeekBarChangeListener(this);
        listener.onProgressControlsChanged();
    }

    /* Private operations */

    /**
     * Initialize the view components of the activity.
     *
     * @param activity The activity where the audio book takes place within.
     * @param topicList Object containing information about the individual topics of the audio book.
     */
    private void initViews(Activity activity, AudioBookTopicList topicList) {
        // requestWindowFeature must be called before setContentView, or Android throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.setContentView(R.layout.audio_book);
        // Create the topic list adapter.
        listViewAdapter = new AudioBookTopicListAdapter(activity, topicList, this);
        // Create the topic list view and bind it to the adapter.
        listView = activity.findViewById(R.id.audio_book_topics_list);
        listView.setAdapter(listViewAdapter);
        // Set the ListView's listener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position equals the topic index, because the adapter maps positions
                // straight to topicList.get.
                listener.onTopicSelected(position);
            }
        });
    }

    /**
     * Build a string according to the following pattern: MM:ss. When seconds <=9 then a "0" shall be placed in
     * front of the seconds value, e.g 4:03
     *
     * @param milliseconds milliseconds of the current position
     * @return String representation of the current position
     */
    private String buildTimeString(int milliseconds) {
        // Integer division drops fractions. For example, 125500 ms gives 125 s, then "2:05".
        // Minutes are neither padded nor capped: 3725000 ms gives "62:05".
        int seconds = milliseconds / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return "" + minutes + ":" + (seconds > 9 ? "" : "0") + seconds;
    }
}
