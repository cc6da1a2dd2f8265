package ch.walter.exam.data;

import android.content.Context;

import ch.walter.exam.util.FilterSettings;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides access to the data from a questions list. With this class, questions can be filtered.
 */
public class EDQuestionsList implements Serializable {

	/**
	 * Initializes a new instance of this class from a node of the XML document.
	 * @param context The context of the application.
	 * @param node The node containing the topics.
	 */
	public EDQuestionsList(Context context, Node node) {
		
		filtered = false;
		filteredQuestionsCount = 0;
		isProtected = false;
		topicsList = null;
		unfilteredQuestionsCount = 0;
		
		setFiltered(false);
		setFilteredQuestionsCount(0);
		setUnfilteredQuestionsCount(0);
		setTopicsList(new ArrayList<EDTopic>());
			
		// Topics are read from the node's direct children and the question totals summed. The
		// protected flag starts false and is set by the owner afterwards.
		getDataFromDOMNode(context, node);
	}
	
	/**
	 * Initializes a new instance of this class from another questions list instance. The new list has its own
	 * list of topics but shares the topic objects with the given list.
	 * @param eDQuestionsList The list to use.
	 */
	public EDQuestionsList(EDQuestionsList eDQuestionsList) {
		
		filtered = false;
		filteredQuestionsCount = 0;
		isProtected = false;
		topicsList = null;
		unfilteredQuestionsCount = 0;

		setFiltered(eDQuestionsList.isFiltered());
		setFilteredQuestionsCount(eDQuestionsList.getFilteredQuestionsCount());
		setUnfilteredQuestionsCount(eDQuestionsList.getUnfilteredQuestionsCount());
		// The copy gets its own topic list, so removing topics here leaves the source list intact.
		// The topic objects are shared, so a reload or a change of a topic's filtered flag shows
		// in both lists. The protected flag is not copied, so the copy starts unprotected.
		setTopicsList(new ArrayList<EDTopic>());
		
		for(int index = 0; index < eDQuestionsList.getTopicsCount(); index++) {
			getTopicsList().add(eDQuestionsList.getTopic(index));
		}
	}

	/**
	 * Applies a filter to the questions. The list will shrink afterwards.
	 * @param context The context of the application.
	 * @param settings The settings to use in the filtering.
	 */
	public void applyFilter(Context context, FilterSettings settings) {

		// Remove the topics that are not selected:
		for (int index = getTopicsCount() -1; index >= 0; index--) {
			// The topic at index i is governed by selection entry i + 1; entry 0 is not read here.
			// The loop runs backwards so that removing a topic does not shift the indices still to
			// be visited.
			if (!settings.getTopicSelections().get(index + 1)) {
				removeTopic(index);
			}
		}
		
		// Convert the filter to the filtered attribute
		this.filtered = settings.getFilterSelections().get(0);

		// When filtered, topics without filtered questions are removed
		if (filtered) {
			// Topics whose filtered count is 0 are dropped only when filtering is on. Without the
			// filter such topics stay.
			for (int index = getTopicsCount() -1; index >= 0; index--) {
				if (getTopic(index).getFilteredQuestionsCount() == 0) {
					removeTopic(index);
				}
			}
		}
		
		// Reconstruct the data in the topics
		for (int index = getTopicsCount() -1; index >= 0; index--) {
			// The list's flag is written into each remaining topic before reload so the topic
			// rebuilds its data with the same filter state.
			getTopic(index).filtered = filtered;
			getTopic(index).reload(context);
		}
	}

	/**
	 * Fills the collection with data from an XML document object. It is protected as it shall never be called from outside this class.
	 * @param context The context of the application.
	 * @param node The node to parse.
	 */
	protected void getDataFromDOMNode(Context context, Node node) {
		
		NodeList nodeList = node.getChildNodes();
		Node topicNode;
		EDTopic topic;
		
		// Only direct children named topic, in any case, are taken; text nodes between them are
		// skipped.
		for (int index = 0; index < nodeList.getLength(); index++) {
			
			topicNode = nodeList.item(index);
			
			// Process topic nodes only
			if (topicNode.getNodeType() == Node.ELEMENT_NODE && topicNode.getNodeName().equalsIgnoreCase("topic")) {
				
				// Create a new object of this topic:
				topic = new EDTopic(context, topicNode);
				topic.getFilteredQuestionsCount();
				
				// Both totals are kept as running sums so getQuestionsCount can answer without
				// walking the topics. removeTopic subtracts the same amounts.
				setFilteredQuestionsCount(getFilteredQuestionsCount() + topic.getFilteredQuestionsCount());
				setUnfilteredQuestionsCount(getUnfilteredQuestionsCount() + topic.getUnfilteredQuestionsCount());
				getTopicsList().add(topic);				
			}
		}
	}

	/**
	 * Gets a topic from this questions list with watching out for the indices being out of range.
	 * @param index The index of the topic &gt;= 0 and &lt; GetTopicsCount().
	 * @return The topic, or null if the index is out of range.
	 */
	public EDTopic getTopic(int index) {
		// Returns null instead of throwing for an index outside 0 to size - 1.
		if (index < 0 || index >= topicsList.size()) return null;
		return getTopicsList().get(index);
	}
	/**
	 * Gets the number of topics within this questions list.
	 * @return The number of topics within this questions list.
	 */
	public int getTopicsCount() { return getTopicsList().size(); }
	/**
	 * Gets the list from the topics for further processing.
	 * @return A list of topics.
	 */
	public ArrayList<EDTopic> getTopicList(){
		
		int topicCount = getTopicsCount();
		// A new list holding the same topic objects. Changing this list does not affect the
		// questions list, but changing a topic does.
		ArrayList<EDTopic> list = new ArrayList<EDTopic>(topicCount);
		
		for (int index = 0; index < topicCount; index++) {
			list.add(getTopic(index));
		}		
		return list;
	}
	/**
	 * Gets the list of names of the topics for further processing.
	 * @return A list with the names of the topics.
	 */
	public ArrayList<String> getTopicNamesList(){
		
		int topicCount = getTopicsCount();
		ArrayList<String> list = new ArrayList<String>(topicCount);
		
		for (int index = 0; index < topicCount; index++) {
			list.add(getTopic(index).getName());
		}		
		return list;
	}
	
	/**
	 * Removes one topic from this questions list.
	 * @param index The index of the topic to be removed.
	 */
	public void removeTopic(int index) {
		
		// The topic's counts must be subtracted while it is still at this index; after remove the
		// index points at the next topic. The index must be in range, since getTopic returns null
		// otherwise.
		setFilteredQuestionsCount(getFilteredQuestionsCount() - getTopic(index).getFilteredQuestionsCount());
		setUnfilteredQuestionsCount(getUnfilteredQuestionsCount() - getTopic(index).getUnfilteredQuestionsCount());
		getTopicsList().remove(index);
	}
	
	/**
	 * Gets the internal list of topics.
	 * @return The internal list of topics.
	 */
	protected ArrayList<EDTopic> getTopicsList() { return topicsList; };
	/**
	 * Sets the internal list of topics.
	 * @param topicsList The internal list of topics.
	 */
	protected void setTopicsList(ArrayList<EDTopic> topicsList) { this.topicsList = topicsList; };
	/**
	 * Contains the internal list of topics.
	 */
	protected ArrayList<EDTopic> topicsList = null;

	/**
	 * Gets the number of questions in this list when no filter is active.
	 * @return The number of questions in this list when no filter is active.
	 */
	protected int getUnfilteredQuestionsCount() { return unfilteredQuestionsCount; }
	/**
	 * Sets the number of questions in this list when no filter is active.
	 * @param unfilteredQuestionsCount The number of questions in this list when no filter is active.
	 */
	protected void setUnfilteredQuestionsCount(int unfilteredQuestionsCount) { this.unfilteredQuestionsCount = unfilteredQuestionsCount; }
	/**
	 * Contains the internal data of unfilteredQuestionsCount.
	 */
	protected int unfilteredQuestionsCount = 0; 
	
	/**
	 * Gets a value if the numbers returned by getQuestionsCount consider a filter or not. The settings of the filter
	 * itself are found in FilterSettings.
	 * @return True if the numbers are filtered, otherwise false.
	 */
	public boolean isFiltered() { return filtered; }
	/**
	 * Sets a value if the numbers returned by getQuestionsCount consider a filter or not. The settings of the filter
	 * itself are found in FilterSettings.
	 * @param filtered True if the numbers are filtered, otherwise false.
	 */
	public void setFiltered(boolean filtered) { this.filtered = filtered; }
	/**
	 * Contains the internal data of filtered.
	 */
	protected boolean filtered = false; 

	/**
	 * Gets the number of filtered questions in this list. For unfiltered, see getUnfilteredQuestionsCount.
	 * @return The number of filtered questions in this list.
	 */
	public int getFilteredQuestionsCount() { return filteredQuestionsCount; }
	/**
	 * Sets the number of filtered questions in this list. For unfiltered, see setUnfilteredQuestionsCount.
	 * @param filteredQuestionsCount The number of filtered questions in this list.
	 */
	public void setFilteredQuestionsCount(int filteredQuestionsCount) { this.filteredQuestionsCount = filteredQuestionsCount; }
	/**
	 * Contains the internal data of filteredQuestionsCount.
	 */
	protected int filteredQuestionsCount = 0; 

	/**
	 * Gets a value indicating whether the current list is protected or no.
	 * @return True if the current list is protected, otherwise false.
	 */
	public boolean isProtected() { return isProtected; }
	/**
	 * Sets a value indicating whether the current list is protected or no.
	 * @param isProtected True if the current list is protected, otherwise false.
	 */
	public void setProtected(boolean isProtected) { this.isProtected = isProtected; }
	/**
	 * Contains the internal data for isProtected.
	 */
	protected boolean isProtected = false;
	
	/**
	 * Gets the number of valid questions in this object, depending on whether it is filtered.
	 * @return The number of valid questions in this object.
	 */
	public int getQuestionsCount() {
		// A list of 40 questions of which 12 pass the filter returns 12 when filtered and 40
		// otherwise.
		return isFiltered() ? getFilteredQuestionsCount() : getUnfilteredQuestionsCount();
	}
		
	private static final long serialVersionUID = 1L;
}
