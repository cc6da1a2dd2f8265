/*
 * An ArrayList of Action entries with lookups keyed by ActionID, where find returns the index of
 * the first match or -1.
 */
package ch.walter.exam.activity.start_page;

import java.util.ArrayList;

/**
 * Start page action list.
 * 
 */
public class ActionList extends ArrayList<Action>
{
	private static final long serialVersionUID = 1L;

	public boolean contains(ActionID id)
	{
		return find(id) != -1;
	}
	
	public int find(ActionID id)
	{
		for (int i = 0; i < size(); i++)
		{
			if (get(i).getId() == id)
			{
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Inserts directly after the first entry with the given id; when none exists, find gives -1,
	 * so the action goes to index 0.
	 */
	public void add(ActionID id, Action action)
	{
		add(find(id) + 1, action);
	}
	
	/**
	 * Removes only the first matching entry and does nothing when the id is absent.
	 */
	public void remove(ActionID id)
	{
		int index = find(id);
		if (index != -1)
		{
			this.remove(index);
		}
	}
}
