/*
 * Lists the bookmark topics stored in the shared BookmarksList, with an extra first row for the
 * latest bookmarks, and lets the user open or delete them. Row 0 stands for the latest bookmarks,
 * so each list position above 0 maps to topicsList index position - 1. Opening a row passes a
 * bookmark list to SelectBookmarkPage2 and waits for its result. A selected bookmark is passed
 * back to this page's own caller, while a deleted topic is only dropped from the local list.
 * Deletions made on this page change the shared map, save it and then refresh the list.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.walter.exam.R;
import ch.walter.exam.bookmarks.Bookmark;
import ch.walter.exam.bookmarks.BookmarksList;
import ch.walter.exam.util.Config;

import java.util.ArrayList;

public class SelectBookmarkPage extends Activity {

	protected ListView latestBookmarksListView;
	protected ListView topicsListView;
	
	/**
	 * Request codes that onActivityResult uses to tell results apart.
	 */
	protected static final int RC_CHANGE_TEXT_SIZE   = 0;
	protected static final int RC_SHOW_BOOKMARKS_LIST = 1;
	
	/**
	 * Topic names in the key order of the shared topic bookmarks map, read once at creation. This
	 * list must stay aligned with the map, because the adapter and the menus look names up by
	 * position - 1.
	 */
	protected ArrayList<String> topicsList;

	/**
	 * Clears only the topic map, so the latest bookmarks row is still shown afterwards.
	 */
	protected void deleteAllTopics()
	{
		// Delete all topics except the latest bookmarks
		BookmarksList.sharedInstance(this).getTopicBookmarksMap().clear();
		BookmarksList.sharedInstance(this).save(this);
		
		topicsList.clear();
		((BaseAdapter)topicsListView.getAdapter()).notifyDataSetChanged();		
	}

	
	/**
	 * topicIndex is an index into topicsList that has already been adjusted for row 0. The name is
	 * read from the list before the entry is removed from it.
	 */
	protected void deleteTopic(int topicIndex)
	{
		// Delete the topic
		BookmarksList.sharedInstance(this).getTopicBookmarksMap().remove(topicsList.get(topicIndex));
		BookmarksList.sharedInstance(this).save(this);
		
		topicsList.remove(topicIndex);
		((BaseAdapter)topicsListView.getAdapter()).notifyDataSetChanged();		
	}
	
	protected void initModelData() 
	{
		topicsList = new ArrayList<String>();
		
		// Collect the topic names from the topic bookmarks map
		for (String topicName : BookmarksList.sharedInstance(this).getTopicBookmarksMap().keySet())
			topicsList.add(topicName);
	}
	
	protected void initViews()
	{
		TextView title = (TextView)findViewById(R.id.title);
		if (Config.getConfig().getTextSize() > 12)
			title.setTextSize(Config.getConfig().getTextSize());

		topicsListView = (ListView)findViewById(R.id.select_bookmark_topics_list);
		topicsListView.setAdapter(new TopicsListAdapter());
		topicsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				showBookmarksListPage(position);
			}
		});	
		// The long-press menu; onCreateContextMenu adds no items for row 0.
		registerForContextMenu(topicsListView);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		if (resultCode == RESULT_OK) 
		{
			switch(requestCode)
			{
			case RC_CHANGE_TEXT_SIZE:
				topicsListView.invalidateViews();
				((TextView)findViewById(R.id.title)).setTextSize(Config.getConfig().getTextSize());
				break;
			case RC_SHOW_BOOKMARKS_LIST:
				// A missing COMMAND counts as a selection, and the chosen bookmark is returned in
				// this page's own intent. On DELETE_TOPIC, SelectBookmarkPage2 has already changed
				// and saved the shared map and sends TOPIC_INDEX already reduced by 1, so only the
				// local list is updated here.
				if (data.getIntExtra("COMMAND", SelectBookmarkPage2.SELECT_BOOKMARK) == SelectBookmarkPage2.SELECT_BOOKMARK)
				{
					getIntent().putExtra("BOOKMARK", data.getSerializableExtra("BOOKMARK"));
					setResult(RESULT_OK, getIntent());
					finish();
				}
				else
				{ 
					// Delete the topic
					topicsList.remove(data.getIntExtra("TOPIC_INDEX", 0));
					((BaseAdapter)topicsListView.getAdapter()).notifyDataSetChanged();		
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	    switch (item.getItemId()) 
	    {
	        case R.id.delete:
	            // Row 0 never gets this menu, so info.position is at least 1; position 1 deletes
	            // topicsList index 0.
	            deleteTopic(info.position - 1); // Disregard the latest bookmarks
	            return true;
	        case R.id.delete_all:
	            deleteAllTopics();
	            return true;
	        default:
	            return super.onContextItemSelected(item);
	    }
	}	
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_bookmark_page);

		initModelData();
		initViews();
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
	{
        super.onCreateContextMenu(menu, view, menuInfo);
        // If it is not 'Lates bookmarks' 
        if (((AdapterView.AdapterContextMenuInfo)menuInfo).position != 0)
        {
        	MenuInflater inflater = getMenuInflater();
        	inflater.inflate(R.menu.select_bookmark_page2_context, menu);
        	menu.setHeaderTitle(topicsList.get(((AdapterView.AdapterContextMenuInfo)menuInfo).position - 1));// Subtract 1 because of latest bookmarks item at position 0
        }
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		topicsListView.invalidateViews();
		TextView title = (TextView)findViewById(R.id.title);
		if (Config.getConfig().getTextSize() > 12)
			title.setTextSize(Config.getConfig().getTextSize());
	}
	
	protected void showBookmarksListPage(int topicIndex)
	{
		// Create bookmarks list either for the latest bookmarks or for the  given topic
		ArrayList<Bookmark> list;
		// The latest bookmarks are passed as the shared list itself. A topic's bookmarks are
		// gathered from its map values into a new list, in the map's iteration order.
		if (topicIndex == 0) //Latest bookmarks
			list = BookmarksList.sharedInstance(this).getLatestBookmarksList(); 
		else 
		{
			list = new ArrayList<Bookmark>();
			//Topic
			for (Bookmark b :BookmarksList.sharedInstance(this).getTopicBookmarksMap().get(topicsList.get(topicIndex - 1)).values()) // Subtract 1 to adjust for the latest bookmarks row
				list.add(b);
		}
		
		Intent intent = new Intent(this, SelectBookmarkPage2.class);
		intent.putExtra("BOOKMARKS_LIST", list);
		// TOPIC_INDEX is the row position, with 0 for the latest bookmarks; SelectBookmarkPage2
		// uses it to choose which store to change.
		intent.putExtra("TOPIC_INDEX", topicIndex);
		if (topicIndex == 0) //Latest bookmarks
			intent.putExtra("TOPIC_NAME", getResources().getString(R.string.latest_bookmarks));
		else
			intent.putExtra("TOPIC_NAME", topicsList.get(topicIndex - 1)); // Subtract 1 because of the latest bookmarks row
		startActivityForResult(intent, RC_SHOW_BOOKMARKS_LIST);
	}
	

	protected class TopicsListAdapter extends BaseAdapter
	{
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout itemView = (LinearLayout)getLayoutInflater().inflate(R.layout.select_bookmark_topics_list_item, parent, false);
			TextView tv = (TextView)itemView.findViewById(R.id.select_bookmark_list_item_label);
			if (position == 0)
				tv.setText(getResources().getString(R.string.latest_bookmarks));
			else
				tv.setText(topicsList.get(position-1));
			
			if (Config.getConfig().getTextSize() > 12)
				tv.setTextSize(Config.getConfig().getTextSize());
			
			return itemView;
		}

		public int getCount()
		{
			// With two topics the list shows three rows.
			return topicsList.size() + 1; // Add one for the latest bookmarks
		}

		public String getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return position;
		}
	}
}
