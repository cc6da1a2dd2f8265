/*
 * Holds the Boolean selection flags recorded for one question, together with its topic number and
 * its question number within that topic; AnswersSelectionsList builds one of these for each stored
 * answer.
 */
package ch.walter.exam.statistics;

import java.io.Serializable;
import java.util.ArrayList;

public class AnswersSelections implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int topicNum=0;
	private int questionNum=0;
	private ArrayList<Boolean> selections = null;

	/**
	 * The list is kept as the same object passed in, so later changes the caller makes to it show
	 * through here.
	 */
	public AnswersSelections(int topicNum, int questionNum, ArrayList<Boolean> selections) {
        super();
        this.questionNum = questionNum;
        this.selections = selections;
        this.topicNum = topicNum;
    }
	
	public int getQuestionNum() {
		return questionNum;
	}
	
	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}
	
	public ArrayList<Boolean> getSelections() {
		return selections;
	}
	
	public void setSelections(ArrayList<Boolean> selections) {
		this.selections = selections;
	}
	
	public int getTopicNum() {
		return topicNum;
	}
	
	public void setTopicNum(int topicNum) {
		this.topicNum = topicNum;
	}
}
