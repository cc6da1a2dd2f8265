/*
 * Stores answer selections under string keys built from a running question index, and looks them
 * up either by that index or by topic number and question-within-topic number.
 */
package ch.walter.exam.statistics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AnswersSelectionsList implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private HashMap<String, AnswersSelections> data = new HashMap<String, AnswersSelections>();
	
	public boolean hasSelectionsAtIndex(int index){		
		// For example, index 7 maps to the key "idx7".
		String key = "idx"+index;
		return data.containsKey(key);
	}
	
	/**
	 * 
	 * @param index
	 * @return может быть null
	 */
	public AnswersSelections getSelections(int index){		
		if(hasSelectionsAtIndex(index)){
			String key = "idx"+index;
			return data.get(key);
		}else
			return null;
	}
	
	/**
	 * Scans every stored entry and returns the first whose topic and question numbers both match,
	 * or null if none does; when two entries match, HashMap iteration order decides which one is
	 * returned.
	 */
	public AnswersSelections getSelections(int topicNum,int questionNum){
		for(AnswersSelections as : data.values()){
			if(as.getTopicNum()==topicNum && as.getQuestionNum()==questionNum)
				return as;
		}
		return null;
	}
	
	/**
	 * Replaces any earlier entry stored under the same index.
	 */
	public void setSelections(ArrayList<Boolean> selections,int index, int topicNum, int questionNum)
	{
		AnswersSelections aSelections = new AnswersSelections(topicNum, questionNum, selections);
		String key = "idx"+index;
		data.put(key, aSelections);
	}	
}
