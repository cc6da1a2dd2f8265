/*
 * Tallies correct and incorrect answers for one topic or for a whole exam, along with a title and
 * the number of questions covered. The per-question map keeps the latest correctness of each
 * question, so Statistics can move a re-answered question between the two counters instead of
 * counting it twice. ScoresList creates the instances and Statistics updates the counters.
 */
package ch.walter.exam.statistics;

import java.io.Serializable;
import java.util.HashMap;

public class Scores implements Serializable {
	private static final long serialVersionUID = 1L;
	protected int correctAnswersCnt = 0;
	protected int incorrectAnswersCnt = 0;
	protected HashMap<Integer, Boolean> isCorrectMap = null;// отслеживает правильность по каждому принадлежащему вопросу для расчета очков
	protected String title = "";			//заголовок или тема
	protected int totalQuestionsCnt = 0;	//всего вопросов

	public int getCorrectAnswersCnt() {
		return correctAnswersCnt;
	}

	public void setCorrectAnswersCnt(int correctAnswersCnt) {
		this.correctAnswersCnt = correctAnswersCnt;
	}

	public int getIncorrectAnswersCnt() {
		return incorrectAnswersCnt;
	}

	public void setIncorrectAnswersCnt(int incorrectAnswersCnt) {
		this.incorrectAnswersCnt = incorrectAnswersCnt;
	}
	
	public int getTotalAnswersCnt() {
		return getCorrectAnswersCnt() + getIncorrectAnswersCnt();
	}	
	
	/**
	 * Created on first use, so the map is null until a question is first recorded or queried.
	 */
	protected HashMap<Integer, Boolean> getIsCorrectMap() {
		if(isCorrectMap==null)
			isCorrectMap = new HashMap<Integer, Boolean>();
		return isCorrectMap;
	}
	
	public int getPercent(){
		// Integer percentage of answered questions that are correct, rounded down: 2 correct and 1
		// incorrect gives 200 / 3 = 66, and no answers gives 0 instead of dividing by zero.
		return getTotalAnswersCnt() == 0 ? 0 : getCorrectAnswersCnt() * 100 / getTotalAnswersCnt();
	}	
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getTotalQuestionsCnt() {
		return totalQuestionsCnt;
	}
	
	public void setTotalQuestionsCnt(int totalQuestionsCnt) {
		this.totalQuestionsCnt = totalQuestionsCnt;
	}
	
	public Boolean hasIsCorrect(int questionNum){
		return getIsCorrectMap().get(questionNum)!=null;
	}
	
	public Boolean isAnswered(int questionNum){
		return getIsCorrectMap().get(questionNum) != null;
	}
	
	/**
	 * An unanswered question reports false, the same as a wrong one; hasIsCorrect or isAnswered
	 * tells the two apart.
	 */
	public Boolean isCorrect(int questionNum){
		Boolean correct = getIsCorrectMap().get(questionNum);
		return correct!=null ? correct : false;
	}
	
	public void setIsCorrect(Boolean correct, int questionNum){
		getIsCorrectMap().put(questionNum, correct);
	}
	
}
