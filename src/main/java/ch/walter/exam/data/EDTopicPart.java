/*
 * Holds one part of a topic: the file its questions live in and the inclusive, 1-based range of
 * question numbers it covers, given once for the unfiltered numbering and once for the filtered
 * one. EDTopic.loadPartsList fills these from part element attributes, using 0 for any missing
 * number, and EDTopic.getQuestion reads them to find a part and turn a question number into a
 * position within it.
 */
package ch.walter.exam.data;

import java.io.Serializable;

public class EDTopicPart implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String fileName;
	/**
	 * Filtered bounds apply only while the owning topic is filtered; the plain bounds apply
	 * otherwise.
	 */
	protected int firstFilteredQuestionNumber;
	protected int firstQuestionNumber;
	protected int lastFilteredQuestionNumber;
	protected int lastQuestionNumber;
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFirstFilteredQuestionNumber() {
		return firstFilteredQuestionNumber;
	}

	public void setFirstFilteredQuestionNumber(int firstFilteredQuestionNumber) {
		this.firstFilteredQuestionNumber = firstFilteredQuestionNumber;
	}

	public int getFirstQuestionNumber() {
		return firstQuestionNumber;
	}

	public void setFirstQuestionNumber(int firstQuestionNumber) {
		this.firstQuestionNumber = firstQuestionNumber;
	}

	public int getLastFilteredQuestionNumber() {
		return lastFilteredQuestionNumber;
	}

	public void setLastFilteredQuestionNumber(int lastFilteredQuestionNumber) {
		this.lastFilteredQuestionNumber = lastFilteredQuestionNumber;
	}

	public int getLastQuestionNumber() {
		return lastQuestionNumber;
	}
	
	public void setLastQuestionNumber(int lastQuestionNumber) {
		this.lastQuestionNumber = lastQuestionNumber;
	}
}
