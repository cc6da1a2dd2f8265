/*
 * Serializable reference to one question within a topic, with a display title. The reference is
 * identified by a topic and question index pair.
 */
package ch.walter.exam.bookmarks;

import java.io.Serializable;

public class Bookmark implements Serializable {

	private static final long serialVersionUID = 1L;
	
	protected int questionIndex = 0;
	
	protected String title = "";

	protected int topicIndex = 0;
	
	/**
	 * Leaves both indices at 0 and the title empty.
	 */
	public Bookmark() {
	}

	public Bookmark(int topicIndex, int questionIndex, String title) {
		super();
		this.questionIndex = questionIndex;
		this.title = title;
		this.topicIndex = topicIndex;
	}

	/**
	 * For example, topic 2 and question 15 give "2-15". The key is unique for each index pair and
	 * is used as the map key within a topic.
	 */
	public String getKey() {
		return Integer.toString(topicIndex) + "-" + Integer.toString(questionIndex);
	}

	public int getQuestionIndex() {
		return questionIndex;
	}

	public void setQuestionIndex(int questionIndex) {
		this.questionIndex = questionIndex;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTopicIndex() {
		return topicIndex;
	}

	public void setTopicIndex(int topicIndex) {
		this.topicIndex = topicIndex;
	}
	
}
