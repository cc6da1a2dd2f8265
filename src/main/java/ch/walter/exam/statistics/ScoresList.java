/*
 * Builds score tallies from a questions list, one Scores per topic in topic order, plus a total
 * Scores whose question count is the sum over all topics. Because of that order, the list index
 * matches the topic index that Statistics passes to getScores.
 */
package ch.walter.exam.statistics;

import ch.walter.exam.data.EDQuestionsList;
import ch.walter.exam.data.EDTopic;

import java.io.Serializable;
import java.util.ArrayList;

public class ScoresList implements Serializable{
	private static final long serialVersionUID = 1L;

	protected ArrayList<Scores> list = null;
	protected Scores totalScores = null;
	
	public ScoresList(EDQuestionsList questionsList){
		getTotalScores().setTitle("@string/total_scores");
		int topicsCount = questionsList.getTopicsCount();
		for(int i=0;i<topicsCount;i++){
			EDTopic topic = questionsList.getTopic(i);
			Scores item = new Scores();
			item.setTitle(topic.getName());
			item.setCorrectAnswersCnt(0);
			item.setTotalQuestionsCnt(topic.getQuestionsCount());
			getList().add(item);
		
			// Each new item starts at zero correct answers, so the total's correct count stays
			// zero here and only its question count grows; topics of 10 and 15 questions give a
			// total of 25.
			getTotalScores().setCorrectAnswersCnt(getTotalScores().getCorrectAnswersCnt()+item.getCorrectAnswersCnt());
			getTotalScores().setTotalQuestionsCnt(getTotalScores().getTotalQuestionsCnt()+item.getTotalQuestionsCnt());
		}		
	}
	
	protected ArrayList<Scores> getList() {
		if(list==null)
			list = new ArrayList<Scores>();
		return list;
	}

	public Scores getTotalScores() {
		if(totalScores==null)
			totalScores = new Scores();
		return totalScores;
	}

	
	public int getCount(){
		return getList().size();
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getCount() - 1.
	 */
	public Scores getScores(int topicIndex){
		return getList().get(topicIndex);
	}
	
}
