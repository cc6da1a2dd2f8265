package ch.walter.exam.activity.audio_book_player;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.walter.exam.R;

/**
 * Adapter Class for AudioBookTopicList's objects
 */
public class AudioBookTopicListAdapter extends BaseAdapter {
    /**
     * Interface to be implemented by a controller class of this adapter.
     */
    public interface Listener {
        /**
         * Called when the button (which triggers play and pause) of a list item was clicked.
         *
         * @param topicIndex Index of the topic.
         */
        void onTopicListItemButtonClick(int topicIndex);
        /**
         * Called after an item was added and the progress bar was created.
         */
        void onProgressControlsChange();
    }

    private LayoutInflater inflater;
    private Activity activity;
    private Listener listener;
    /**
     * These three refer to the controls of the most recently bound selected row. They are null
     * until that row is first bound.
     */
    private TextView currentPositionView;
    private TextView durationView;
    private SeekBar seekBar;
    private AudioBookTopicList topicList;

    /**
     * Constructor
     *
     * @param activity The activity where the list view of the adapter takes place within.
     * @param topicList Object containing information about the individual topics of the audio book.
     * @param listener Listener notified about user actions within the list items.
     */
    public AudioBookTopicListAdapter(Activity activity, AudioBookTopicList topicList, Listener listener) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.topicList = topicList;
        this.listener = listener;
    }

    /**
     * Returns the TextView which is displaying the current position of a topic.
     *
     * @return TextView displaying the current position of a topic.
     */
    public TextView getCurrentPositionView() {
        return currentPositionView;
    }

    /**
     * Returns the TextView which is displaying the duration of a topic.
     *
     * @return TextView displaying the duration of a topic.
     */
    public TextView getDurationView() {
        return durationView;
    }

    /**
     * Returns the SeekBar which is displaying the progress of a topic.
     */
    public SeekBar getSeekBar() {
        return seekBar;
    }


    /* Adapter methods */

    /**
     * Returns the number of topics.
     *
     * @return The number of topics.
     */
    @Override
    public int getCount() {
        // An empty topic list yields an empty ListView.
        return topicList.size();
    }

    /**
     * Returns the topic with the specified index.
     * 
     * @param i index of the topic.    
     * @return the topic (as an object).
     */
    @Override
    public Object getItem(int i) {
        return topicList.get(i);
    }

    /**
     * Returns the index of a topic.
     * 
     * @param i Index of the topic.
     * @return Index of a topic.
     */
    @Override
    public long getItemId(int i) {
        // The id equals the position, which the view treats as the topic index.
        return i;
    }


    /**
     * Returns the view type of a list item.
     *
     * @return 1 for the selected topic (which needs more space when it's playing) and 0 for all the other topics.
     */
    @Override
    public int getItemViewType(int position)
    {
        // The ListView only recycles a view into a row of the same type. This keeps the progress
        // layout for the selected topic and the plain layout for the others.
        return (topicList.getCurrentIndex() == position) ? 1 : 0;
    }


    /**
     * This is because two layout files are used, because a label, a button, and a progress
     * are displayed for the current topic when it becomes active.
     *
     * @return 2 layout files.
     */
    @Override
    public int getViewTypeCount()
    {
        // Two different list item view -> regular topic > and -> currently selected topic
        return 2;
    }


    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Recycled views already have the matching layout because of getItemViewType, so only a
        // null view needs inflating.
        if(view == null) {
            if( i == topicList.getCurrentIndex()) {
                // The view is for the selected topic, so we inflate the appropriate layout.
                view = inflateCurrentTopicView(viewGroup);
            } else {
                // The view is for a regular topic, so we inflate the appropriate layout.
                view = inflateRegularTopicView(viewGroup);
            }
        }

        // Binding runs on every call, not only after inflation, so labels and icons follow status
        // changes after notifyDataSetChanged.
        if( i == topicList.getCurrentIndex()) {
            // This view is about the currently selected topic.
            createCurrentTopicView(i, view);
        } else {
            createRegularTopicView(i, view);

        }
        return view;
    }

    /**
     * The view shall be displayed for the currently selected topic which is an extended list view item
     * (shall include a ProgressBar).
     *
     * @param topicIndex Index of the currently selected topic.
     * @param view Inflated layout object that is used to show the progress of a topic.
     */
    private void createCurrentTopicView(int topicIndex, View view) {
        // This view is about the currently selected topic.
        createRegularTopicView(topicIndex, view);
        // Gets the view displaying the current position of the current topic.
        currentPositionView = view.findViewById(R.id.current_position);
        // Gets the view displaying the duration of the current topic.
        durationView = view.findViewById(R.id.duration);
        // Gets the SeekBar showing the progress of the current topic.
        seekBar = view.findViewById(R.id.seek_bar);
        // Notify the listener that the progress controls were changed.
        listener.onProgressControlsChange();
    }

    /**
     * A new layout object which is used to show a new list view item is created here.
     *
     * @param topicIndex Index of the topic.
     * @param view Inflated layout object of the list item.
     */
    private void createRegularTopicView(final int topicIndex, View view) {
        final AudioBookTopic topic = topicList.get(topicIndex);
        TextView label = view.findViewById(R.id.label);
        label.setText(topic.getName());

        ImageView button = view.findViewById(R.id.button);
        // IDLE shows play, PAUSED shows resume and PLAYING shows pause.
        switch (topic.getPlaybackStatus()) {
            case IDLE:
                button.setImageResource(R.drawable.icons8_play_100);
                break;
            case PAUSED:
                button.setImageResource(R.drawable.icons8_resume_button_100);
                break;
            case PLAYING:
                button.setImageResource(R.drawable.icons8_pause_100);
            default:
        }
        // A new listener on each bind captures this row's index, so a recycled view reports the
        // topic it now shows.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTopicListItemButtonClick(topicIndex);
            }
        });

    }

    /**
     * Inflate the layout for the currently selected list item.
     *
     * @param viewGroup Parent view group.
     * @return topicListItemSelected
     */
    private View inflateCurrentTopicView( ViewGroup viewGroup) {
        // attachToRoot is false because the ListView adds the row itself. AdapterView throws if a
        // child is added directly.
        return inflater.inflate(R.layout.audio_book_topics_list_item_selected, viewGroup, false);
    }

    /**
     * List item layout to be inflated.
     *
     * @param viewGroup Parent view group.
     * @return topicListItem
     */
    private View inflateRegularTopicView(ViewGroup viewGroup) {
        return inflater.inflate(R.layout.audio_book_topics_list_item, viewGroup, false);
    }

}
