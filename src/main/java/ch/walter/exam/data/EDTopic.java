/*
 * Models one exam topic: the constructor reads the topic's attributes from an XML node, then
 * parses the topic's own file (named by the fileName attribute) into a list of parts, each
 * covering a range of question numbers. Questions are held for only one part at a time:
 * getQuestion finds the part whose range holds the requested number, calls loadPart when that part
 * differs from currentPartIndex, and indexes into questionsList. The filtered flag picks which
 * numbering ranges and counts apply and which questions loadPart keeps. Changing the flag does not
 * reload anything, so a caller needs reload to rebuild the held part.
 */
package ch.walter.exam.data;

import android.content.Context;

import ch.walter.exam.util.DataStorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EDTopic implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient, so it is not serialized and is null after deserialization; the loading methods
	 * take a Context parameter instead.
	 */
	protected transient Context context = null;

	protected String name;

	/**
	 * Stays -1 until the first loadPart; reload relies on it to tell whether any part is loaded
	 * yet.
	 */
	protected int currentPartIndex = -1;
	protected String expirationDateString = "";
	protected String fileName = "";
	protected boolean filtered = false;
	/**
	 * Both counts come from topic attributes and are not derived from the questions actually
	 * loaded.
	 */
	protected int filteredQuestionsCount = 0;
	protected String index = "";
	protected boolean isEnabled = false;
	protected boolean isExpired = false;
	protected boolean isSubscribed = false;
	protected int price = 0;
	/**
	 * Both lists are created on first use by their getters, so code here reaches them through
	 * those getters rather than the fields.
	 */
	protected ArrayList<EDTopicPart> partsList = null;
	protected ArrayList<EDQuestion> questionsList = null;
	protected String shortName = "";
	protected String topicID = "";
	protected int unfilteredQuestionsCount = 0;
	
	public EDTopic(Context context, Node topicNode) {
		super();
		
		// Starts unfiltered, so the first lookups use the unfiltered numbering ranges.
		setFiltered(false); 
		setEnabled(true);
		
		NamedNodeMap map = topicNode.getAttributes(); 
		
		Node fileNameNode = map.getNamedItem("fileName"); 
		setFileName(fileNameNode == null ? "" : fileNameNode.getNodeValue());
		
		Node filteredQCountNode = map.getNamedItem("filteredQuestionsCount"); 
		// Integer.parseInt throws NumberFormatException if a present count or price attribute is
		// not a whole number, which aborts construction.
		setFilteredQuestionsCount(filteredQCountNode == null ? 0 : Integer.parseInt(filteredQCountNode.getNodeValue()));
		
		Node idNode = map.getNamedItem("id"); 
		setTopicID(idNode == null ? "" : idNode.getNodeValue());
		
		Node indexNode = map.getNamedItem("index"); 
		setIndex(indexNode == null ? "" : indexNode.getNodeValue());

		Node nameNode = map.getNamedItem("name"); 
		setName(nameNode == null ? "" : nameNode.getNodeValue());
		
		Node priceNode = map.getNamedItem("price"); 
		setPrice(priceNode == null ? 0 : Integer.parseInt(priceNode.getNodeValue()));
		
		Node qCountNode = map.getNamedItem("questionsCount"); 
		setUnfilteredQuestionsCount(qCountNode == null ? 0 : Integer.parseInt(qCountNode.getNodeValue()));

		Node shortNameNode = map.getNamedItem("shortName"); 
		setShortName(shortNameNode == null ? "" : shortNameNode.getNodeValue());

		// Must run after setFileName, since it opens the file named by that attribute.
		loadPartsList(context);
	}

	/**
	 * Takes a 0-based index and compares index + 1 against each part's 1-based inclusive range,
	 * using the filtered or unfiltered range according to isFiltered.
	 */
	public EDQuestion getQuestion(Context context, int index) {
		
		// find the part whose (filtered or unfiltered) range holds the 1-based question number
		int thePartIndex = -1;
		for (int i=0; i<getPartsList().size(); ++i) {
			EDTopicPart part = getPartsList().get(i);
			// Since && binds tighter than ||, a part matches by its unfiltered range when not
			// filtered, or by its filtered range when filtered; the first matching part in list
			// order wins.
			if (part.getFirstQuestionNumber() <= index + 1 && 
				index + 1 <= part.getLastQuestionNumber() && 
				!isFiltered() ||
				part.getFirstFilteredQuestionNumber() <= index + 1 && 
				index + 1 <= part.getLastFilteredQuestionNumber() && 
				isFiltered()) {
				thePartIndex = i;
				break;
			}
		}
		
		// Loading a part replaces the whole questions list, so it is done only when the part
		// changes; repeated lookups within one part reuse the held questions.
		if (getCurrentPartIndex() != thePartIndex) {
			loadPart(context, thePartIndex);
		}
		
		int firstQuestionNumberOfCurrentPart;
		if (isFiltered()) {
			firstQuestionNumberOfCurrentPart = 
					getPartsList().get(getCurrentPartIndex()).getFirstFilteredQuestionNumber();
		} else {
			firstQuestionNumberOfCurrentPart = 
				getPartsList().get(getCurrentPartIndex()).getFirstQuestionNumber();
		}
		
		// Converts to a position within the held part, for example first number 11 and index 10
		// (question 11) gives 10 - 11 + 1 = 0, the part's first question.
		int idx = index - firstQuestionNumberOfCurrentPart + 1;
        return getQuestionsList().get(idx);
	}
	
	/**
	 * Replaces the held questions with those of the given part, read from that part's file, and
	 * records the part as current.
	 */
	public void loadPart(Context context, int partIndex) {
		
		// Set before reading, so after a failed read the part still counts as current while the
		// list holds only what was added before the error.
		setCurrentPartIndex(partIndex);
		
		// Cleared first so the list holds only this part's questions; positions then line up with
		// the part's first question number.
		getQuestionsList().clear();
	    
		String fileName = getPartsList().get(partIndex).getFileName();
    	try (InputStream is = DataStorage.getExamDataStorage().openFileInput(context, fileName)) {
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder builder = factory.newDocumentBuilder();
    		Document dom = builder.parse(is);
    		is.close();

    		// Only the first topic element is used; a file without one leaves the list empty.
    		NodeList topicListFromDom = dom.getElementsByTagName("topic");
    		
    		if (topicListFromDom.getLength() > 0) {
    	        Node topicNode = topicListFromDom.item(0);
    	        NodeList questionNodes = topicNode.getChildNodes();
    	        
    	        for (int i = 0; i<questionNodes.getLength(); i++) {
                	Node childNode = questionNodes.item(i);
                    // Whitespace text and other non-element children are skipped; the question tag
                    // name is matched ignoring case.
                    if (childNode.getNodeType() == Node.ELEMENT_NODE && 
                        childNode.getNodeName().equalsIgnoreCase("question")) {
                    	EDQuestion question = new EDQuestion(childNode);
                    	// When filtered, only questions whose isAsa() returns true are kept;
                    	// unfiltered keeps all, and document order is preserved in both cases.
                    	if (question.isAsa() || !filtered) {
                    		getQuestionsList().add(question);
                    	}
                    }
    	        }
    		}
    	    
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (ParserConfigurationException e) {
    		e.printStackTrace();
    	} catch (SAXException e) {
    		e.getMessage();
    		e.printStackTrace();
    	} 
	}

	/**
	 * Appends one EDTopicPart per part element under the first topic element of the topic file, in
	 * document order.
	 */
	protected void loadPartsList(Context context) {

		try (InputStream is = DataStorage.getExamDataStorage().openFileInput(context, getFileName())) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder builder = factory.newDocumentBuilder();
    		Document dom = builder.parse(is);

    		NodeList topicListFromDom = dom.getElementsByTagName("topic");
    		
    		if (topicListFromDom.getLength() > 0) {
    	        Node topicNode = topicListFromDom.item(0);
    	        NodeList partNodes = topicNode.getChildNodes();
    	        
    	        for (int i = 0; i<partNodes.getLength(); i++) {
                	Node childNode = partNodes.item(i);
                    if (childNode.getNodeType() == Node.ELEMENT_NODE && 
                        childNode.getNodeName().equalsIgnoreCase("part")) {
                    	
                    	// Any missing attribute on a part element leaves its file name "" or its
                    	// number 0.
                    	EDTopicPart part = new EDTopicPart();
                    	
                		NamedNodeMap map = childNode.getAttributes(); 
                		
                		Node fileNameNode = map.getNamedItem("fileName"); 
                		part.setFileName(fileNameNode == null ? "" : fileNameNode.getNodeValue());
                		
                		Node firstFilteredQuestionNumberNode = map.getNamedItem("firstFilteredQuestionNumber");
                		part.setFirstFilteredQuestionNumber(firstFilteredQuestionNumberNode == null ? 0 : Integer.parseInt(firstFilteredQuestionNumberNode.getNodeValue()));
                		
                		Node firstQuestionNumberNode = map.getNamedItem("firstQuestionNumber"); 
                		part.setFirstQuestionNumber(firstQuestionNumberNode == null ? 0 : Integer.parseInt(firstQuestionNumberNode.getNodeValue()));
                		
                		Node lastFilteredQuestionNumberNode = map.getNamedItem("lastFilteredQuestionNumber"); 
                		part.setLastFilteredQuestionNumber(lastFilteredQuestionNumberNode == null ? 0 : Integer.parseInt(lastFilteredQuestionNumberNode.getNodeValue()));

                		Node lastQuestionNumberNode = map.getNamedItem("lastQuestionNumber"); 
                		part.setLastQuestionNumber(lastQuestionNumberNode == null ? 0 : Integer.parseInt(lastQuestionNumberNode.getNodeValue()));
                		
                		// Parts are appended, not replaced, so calling this again would add a
                		// second copy of every part.
                		getPartsList().add(part);
                    }
    	        }
    		}
			
			is.close();
		} catch (IOException | ParserConfigurationException | SAXException e) {
		}
	}
	
	/**
	 * Re-reads the current part so the held questions match the present filtered setting; does
	 * nothing before any part has been loaded.
	 */
	public void reload(Context context) {
		if (currentPartIndex != -1) {
			loadPart(context, currentPartIndex);
		}
	}
	
	protected ArrayList<EDTopicPart> getPartsList() {
		if (partsList == null) {
			partsList = new ArrayList<EDTopicPart>();
		}
		return partsList;
	}
	
	/**
	 * Filtered and unfiltered counts come from the topic attributes, chosen by the current
	 * filtered flag.
	 */
	public int getQuestionsCount() {
		return isFiltered() ? getFilteredQuestionsCount() : getUnfilteredQuestionsCount();
	}
	
	protected ArrayList<EDQuestion> getQuestionsList() {
		if (questionsList == null) {
			questionsList = new ArrayList<EDQuestion>();
		}
		return questionsList;
	}

	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}
	
	protected int getCurrentPartIndex() {
		return currentPartIndex;
	}
	
	protected void setCurrentPartIndex(int currentPartIndex) {
		this.currentPartIndex = currentPartIndex;
	}

	public String getExpirationDateString() {
		return expirationDateString;
	}

	public void setExpirationDateString(String expirationDateString) {
		this.expirationDateString = expirationDateString;
	}

	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isFiltered() {
		return filtered;
	}

	/**
	 * Only sets the flag; the held questions keep their old selection until reload or a load of
	 * another part.
	 */
	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

	public int getFilteredQuestionsCount() {
		return filteredQuestionsCount;
	}
	
	public void setFilteredQuestionsCount(int filteredQuestionsCount) {
		this.filteredQuestionsCount = filteredQuestionsCount;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public boolean isExpired()
	{
		return isExpired;
	}
	
	public void setExpired(boolean isExpired)
	{
		this.isExpired = isExpired;
	}
	
	public boolean isSubscribed() {
		return isSubscribed;
	}
	
	public void setSubscribed(boolean isSubscribed) {
		this.isSubscribed = isSubscribed;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getTopicID() {
		return topicID;
	}

	public void setTopicID(String topicID) {
		this.topicID = topicID;
	}

	public int getUnfilteredQuestionsCount() {
		return unfilteredQuestionsCount;
	}

	public void setUnfilteredQuestionsCount(int unfilteredQuestionsCount) {
		this.unfilteredQuestionsCount = unfilteredQuestionsCount;
	}

	public int getPrice() {
		return price;
	}
	
	public void setPrice(int price) {
		this.price = price;
	}
	
	public String getIndex() {
		return index;
	}
	
	public void setIndex(String index) {
		this.index = index;
	}
}
