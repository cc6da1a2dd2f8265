package ch.walter.exam.activity.audio_book_topic_player;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.walter.exam.R;
import ch.walter.exam.activity.audio_book_player.AudioBookTopicSection;
import ch.walter.exam.activity.audio_book_player.AudioBookTopicSectionList;

/**
 * Adapter to show sections of an audio-book topic
 */
public class AudioBookTopicSectionListAdapter extends BaseAdapter
{
    /**
     * The inflater is taken once from the activity and reused for every new row.
     */
    private Activity mActivity;
    private LayoutInflater mInflater;
    private AudioBookTopicSectionList mSectionList;


    /**
     * Constructor
     */
    public AudioBookTopicSectionListAdapter(Activity activity, AudioBookTopicSectionList sectionList)
    {
        super();

        mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        mSectionList = sectionList;
    }


    /**
     * Get number of items
     *
     * @return number of items in list
     */
    @Override
    public int getCount()
    {
        // The count is read from the shared section list on each call, so list changes show after
        // the adapter's data set is refreshed.
        return mSectionList.size();
    }


    /**
     * Get row item
     *
     * @param position list position to get item for
     * @return item of list
     */
    @Override
    public Object getItem(int position)
    {
        return mSectionList.get(position);
    }


    /**
     * Get item ID
     *
     * @param position list position to get item ID for
     * @return item ID
     */
    @Override
    public long getItemId(int position)
    {
        // The row position serves as the ID, so IDs are not stable if the section list changes
        // order or size.
        return position;
    }


    /**
     * Get view
     *
     * @param position list position to get view for
     * @return view
     * @param convertView old view or null if not existing
     * @param parent parent of view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AudioBookTopicSection sect = null;
        // New rows are inflated with the parent for layout params but not attached; the list view
        // adds the returned view itself.
        View itemView = null;

        // Both text fields are set on every call because a recycled view still shows the section
        // it held before.
        sect = mSectionList.get(position);

        // Try to reuse an unused view
        if (null == convertView)
        {
            // Create new view for row
            itemView = mInflater.inflate(R.layout.audio_book_topic_section_list_item, parent, false);
        }
        // Use unused view
        else
        {
            // Reuse recyclable view
            itemView = convertView;
        }

        ((TextView)itemView.findViewById(R.id.label)).setText(sect.getName());
        ((TextView)itemView.findViewById(R.id.start_time)).setText(sect.getStartString());

        return itemView;
    }
}
