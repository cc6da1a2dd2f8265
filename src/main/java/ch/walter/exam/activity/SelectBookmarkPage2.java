/*
 * Shows the bookmarks handed over in the BOOKMARKS_LIST extra, either for the latest bookmarks
 * (TOPIC_INDEX 0) or for one named topic, and returns a result to SelectBookmarkPage. Tapping a
 * row returns COMMAND SELECT_BOOKMARK together with that bookmark. Deleting changes the shared
 * BookmarksList, saves it and updates the local list. When a topic is removed as a whole, the page
 * returns DELETE_TOPIC with TOPIC_INDEX reduced by one, which matches the parent's index into its
 * list of topic names. Results reuse this page's own launching intent, so its other extras are
 * returned too.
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
import java.util.HashMap;

public class SelectBookmarkPage2 extends Activity {

	protected ListView bookmarksListView = null;
	
	protected ArrayList<Bookmark> bookmarksList = null;
	
	/**
	 * Values of the COMMAND extra, which SelectBookmarkPage reads.
	 */
	public final static int SELECT_BOOKMARK = 0; // Bookmark has been selected
	public final static int DELETE_TOPIC = 1; // Topic has been deleted
	
	protected void deleteAllBookmarks()
	{
		// The latest bookmarks are cleared in place and the page stays open with an empty list. A
		// topic is removed as a whole instead, and the page closes.
		if (getIntent().getIntExtra("TOPIC_INDEX", 0) == 0) //Latest bookmarks
		{
			BookmarksList.sharedInstance(this).getLatestBookmarksList().clear();
			BookmarksList.sharedInstance(this).save(this); //Save the list
			
			bookmarksList.clear();
			((BaseAdapter)bookmarksListView.getAdapter()).notifyDataSetChanged();		
		}
		else //Topic
		{
			String topicName = getIntent().getStringExtra("TOPIC_NAME");
			// Delete the topic
			BookmarksList.sharedInstance(this).getTopicBookmarksMap().remove(topicName);
			BookmarksList.sharedInstance(this).save(this);
			
			// Send delete topic command and finish this list
			getIntent().putExtra("COMMAND", DELETE_TOPIC);
			// Converts the row position to the parent's topic index: row position 3 becomes topic
			// index 2.
			getIntent().putExtra("TOPIC_INDEX", getIntent().getIntExtra("TOPIC_INDEX", 0)-1); // Adjust for the latest bookmarks
			setResult(RESULT_OK, getIntent());
			finish();
		}
	}
	

	protected void deleteBookmark(int position)
	{
		int topicIndex;

		topicIndex = getIntent().getIntExtra("TOPIC_INDEX", 0);
		// Latest bookmarks are removed from the shared list by the same position as the shown row,
		// so both lists have to be in the same order.
		if (topicIndex == 0)
			BookmarksList.sharedInstance(this).getLatestBookmarksList().remove(position);
		else //Topic
		{
			String topicName = getIntent().getStringExtra("TOPIC_NAME");
			HashMap<String, Bookmark> topicBookmarksMap = BookmarksList.sharedInstance(this).getTopicBookmarksMap().get(topicName);
			// A topic's bookmark is removed by its key, because the shown list was built from the
			// map's values. If it is the topic's only bookmark, the whole topic is removed
			// instead.
			if (topicBookmarksMap.size() > 1)
				topicBookmarksMap.remove(bookmarksList.get(position).getKey());
			else // If topic contains only one bookmark
			{
				BookmarksList.sharedInstance(this).getTopicBookmarksMap().remove(topicName);
				BookmarksList.sharedInstance(this).save(this);
				// Return to a parent activity with DELETE_TOPIC command
				getIntent().putExtra("COMMAND", DELETE_TOPIC);
				getIntent().putExtra("TOPIC_INDEX", topicIndex-1); // Adjust for the latest bookmarks
				setResult(RESULT_OK, getIntent());
				finish();
			}
		}
		
		// After either branch, the shared data is saved and the row is removed from the local
		// list.
		BookmarksList.sharedInstance(this).save(this);
		bookmarksList.remove(position);
		((BaseAdapter)bookmarksListView.getAdapter()).notifyDataSetChanged();
	}
	

	protected void initModelData()
	{
		// Unchecked cast of the serializable extra built by SelectBookmarkPage.
		bookmarksList = (ArrayList<Bookmark>)getIntent().getSerializableExtra("BOOKMARKS_LIST");
	}
	
	protected void initViews()
	{
		TextView title = (TextView)findViewById(R.id.title);
		if (Config.getConfig().getTextSize() > 12)
			title.setTextSize(Config.getConfig().getTextSize());

		bookmarksListView = (ListView)findViewById(R.id.select_bookmark2_bookmarks_list);
		bookmarksListView.setAdapter(new BookmarksListAdapter());
		bookmarksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				selectBookmark(position);
			}
		});	
		registerForContextMenu(bookmarksListView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		if (resultCode == RESULT_OK) 
		{
			// Any OK result redraws the rows and resizes the title to the configured size, without
			// the > 12 check used in initViews.
			bookmarksListView.invalidateViews();
			((TextView)findViewById(R.id.title)).setTextSize(Config.getConfig().getTextSize());
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	    switch (item.getItemId()) 
	    {
	        case R.id.delete:
	            deleteBookmark(info.position);
	            return true;
	        case R.id.delete_all:
	            deleteAllBookmarks();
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
		setContentView(R.layout.select_bookmark_page2);

		initModelData();
		initViews();
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
	{
        super.onCreateContextMenu(menu, view, menuInfo);
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.select_bookmark_page2_context, menu);
    	// The header is the title of the long-pressed bookmark; unlike on the topics page, every
    	// row gets this menu.
    	menu.setHeaderTitle(bookmarksList.get(((AdapterView.AdapterContextMenuInfo)menuInfo).position).getTitle());
	}	

	
	/**
	 * The bookmark is put into the launching intent, which is then returned as the result.
	 */
	protected void selectBookmark(int position)
	{
		getIntent().putExtra("COMMAND", SELECT_BOOKMARK);
		getIntent().putExtra("BOOKMARK", bookmarksList.get(position));
		setResult(RESULT_OK, getIntent());
		finish();
	}
	

	protected class BookmarksListAdapter extends BaseAdapter
	{
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout itemView = (LinearLayout)getLayoutInflater().inflate(R.layout.bookmark_list_item, parent, false);
			TextView tv = (TextView)itemView.findViewById(R.id.bookmark_list_item_label);
			tv.setText(bookmarksList.get(position).getTitle());
			if (Config.getConfig().getTextSize() > 12)
				tv.setTextSize(Config.getConfig().getTextSize());
			
			return itemView;
		}

		public int getCount()
		{
			return bookmarksList.size();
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
