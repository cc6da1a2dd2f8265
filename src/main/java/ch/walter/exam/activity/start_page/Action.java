/*
 * Holds one start page entry: an ActionID, a display title, an icon resource ID and an optional
 * group header text, all set once in the constructor and afterwards only read.
 */
package ch.walter.exam.activity.start_page;

/**
 * Start page action list action class.
 * 
 */
public class Action
{
	private ActionID id;
	private String title;
	private int iconID;
	private String groupTitle;
	
	public Action(ActionID id, String title, int iconID, String groupTitle)
	{
		this.id = id;
		this.title = title;
		this.iconID = iconID;
		this.groupTitle = groupTitle;
	}
	
	/**
	 * Treats both null and the empty string as no group title, so the adapter hides the header in
	 * either case.
	 */
	public boolean hasGroupTitle()
	{
		return groupTitle != null && groupTitle.length() > 0;
	}
	
	public String getGroupTitle()
	{
		return groupTitle;
	}

	public ActionID getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}
	
	public int getIconID()
	{
		return iconID;
	}
}
