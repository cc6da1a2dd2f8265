/*
 * Feeds an ActionList to an Android list view: each row is inflated from main_page_item, or
 * recycled, and filled with the action's optional group header, its icon and its title. Item IDs
 * are simply row positions.
 */
package ch.walter.exam.activity.start_page;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.walter.exam.R;

/**
 * Start page action list adapter.
 * 
 */
public class ActionsListAdapter extends BaseAdapter
{
	private Activity activity;
	private ActionList actionList;
	
	public ActionsListAdapter(Activity activity, ActionList actionList)
	{
		this.activity = activity;
		this.actionList = actionList;
	}
	
	@Override
	public int getCount()
	{
		return actionList.size();
	}

	@Override
	public String getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses the recycled row when the list supplies one, so a row is inflated only when there
		// is no view to recycle.
		LinearLayout itemRootView = (LinearLayout)convertView;
		if (itemRootView == null)
		{
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			itemRootView = (LinearLayout)layoutInflater.inflate(R.layout.main_page_item, parent, false);
		}
		
		Action action = actionList.get(position);
		
		TextView textView = (TextView)itemRootView.findViewById(R.id.actions_list_group_label);
		// The else branch must hide the header with GONE, because a recycled row may still show
		// the header of the action it displayed before.
		if (action.hasGroupTitle())
		{
			textView.setText(action.getGroupTitle());
			textView.setVisibility(View.VISIBLE);
		}
		else
		{
			textView.setVisibility(View.GONE);
		}
		
		ImageView imageView = (ImageView)itemRootView.findViewById(R.id.actions_list_item_icon);
		imageView.setImageResource(action.getIconID());
		
		// The same variable now holds the item label, a different view from the group label
		// handled above.
		textView = (TextView)itemRootView.findViewById(R.id.actions_list_item_label);
		textView.setText(action.getTitle());
		
		return itemRootView;
	}
}
