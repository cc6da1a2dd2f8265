/*
 * Keeps the saved progress of one exam: the current question position, the elapsed exam time, the
 * selections given for each question and the running score tallies per topic and in total. A
 * caller either builds a fresh instance from a questions list or restores one with loadInstance,
 * records each answer through setAnswersSelections, and writes the whole object back with save.
 * The static helpers find, test for and delete saved files in the exam data storage, whose current
 * folder name decides where a file is read or written.
 */
package ch.walter.exam.statistics;

import android.content.Context;

import ch.walter.exam.data.EDQuestionsList;
import ch.walter.exam.util.Config;
import ch.walter.exam.util.DataStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Statistics implements Serializable{

	private static final long serialVersionUID = 1L;
	private String fileName = "";
	private int currentQuestionNum=0;
	private int currentTopicNum=0;
	private int currentTopicQuestionNum=0;
	private long examTime=0;
	private AnswersSelectionsList answersSelectionsList = null;
	private ScoresList scoresList = null;
	private EDQuestionsList questionsList = null;

	/**
	 * Sets up empty selections and zeroed scores for every topic of the given questions list;
	 * nothing is read from storage here.
	 */
	public Statistics(EDQuestionsList questionsList, String examID, String variant) {
		setExamTime(0);
		setFileName(buildFileName(examID, variant));

		setQuestionsList(questionsList);
		setAnswersSelectionsList(new AnswersSelectionsList());
		setScoresList(new ScoresList(questionsList));
	}

	/**
	 * Only examID goes into the name, so all variants of one exam share one file; examID "B" gives
	 * "Statistics_B.ser".
	 */
	protected static String buildFileName(String examID, String variant) {
		return "Statistics_" + examID + ".ser";
	}
	
	/**
	 * Returns null when the file can't be opened or read or its class can't be resolved, so a null
	 * result means the caller needs a fresh instance.
	 */
	public static Statistics loadInstance(Context context, String examID, String variant) {
		String fileName = buildFileName(examID, variant);
		try (FileInputStream fis = DataStorage.getExamDataStorage().openFileInput(context, fileName)) {
			ObjectInputStream ois = new ObjectInputStream(fis);
			Statistics obj = (Statistics) ois.readObject();
			ois.close();
			return obj;
		}catch (IOException e){
			return null;
		}catch (ClassNotFoundException e){
			return null;
		}
	}

	public static boolean savedDataExists(Context context, String examID, String variant){
		return DataStorage.getExamDataStorage().fileExists(context, buildFileName(examID, variant));
	}
	
	/**
	 * For an exam in a configured ID group, the file for every ID in that group is removed, each
	 * from the folder named by that ID, since the storage folder is switched before each delete;
	 * the truck and CZV lists count as one group. The folder active on entry is restored
	 * afterwards. Any other exam loses only its file in the current folder.
	 */
	public static void deleteSavedData(Context context, String examID, String variant) {
		if(Config.getEDriverExamIDList().contains(examID)){
			//удаление прогресса из всех папок
			String current = DataStorage.getExamDataStorage().getFolderName();
			for(String id : Config.getEDriverExamIDList()){
				DataStorage.getExamDataStorage().setFolderName(id);
				DataStorage.getExamDataStorage().deleteFile(context, buildFileName(id, variant));
			}
			DataStorage.getExamDataStorage().setFolderName(current);
		}
		else if(Config.getEDriverTruckExamIDList().contains(examID) || Config.getEDriverTruckCZVExamIDList().contains(examID)){
			//удаление прогресса из всех папок
			String current = DataStorage.getExamDataStorage().getFolderName();
			for(String id : Config.getEDriverTruckExamIDList()){
				DataStorage.getExamDataStorage().setFolderName(id);
				DataStorage.getExamDataStorage().deleteFile(context, buildFileName(id, variant));
			}
			for(String id : Config.getEDriverTruckCZVExamIDList()){
				DataStorage.getExamDataStorage().setFolderName(id);
				DataStorage.getExamDataStorage().deleteFile(context, buildFileName(id, variant));
			}
			DataStorage.getExamDataStorage().setFolderName(current);
		}
		else
			DataStorage.getExamDataStorage().deleteFile(context, buildFileName(examID, variant));
	}

	public static void deleteAllSavedData(Context context) {
		//удаление прогресса из всех папок
		File[] files = DataStorage.getExamDataStorage().getFolderList(context);
		for(File f : files){
			// Matches files named Statistics_*.ser, the pattern that buildFileName produces.
			File[] endings = f.listFiles(new FilenameFilter(){
				@Override
				public boolean accept(File dir, String name) {
					if(name.startsWith("Statistics_") && name.endsWith(".ser"))
						return true;
					else
						return false;
				}
			});
			for(File f2 : endings)
				f2.delete();
		}
	}

	public void save(Context context) {
		// Writes this whole object, including the questions list and score tallies it references,
		// to the file named at construction in the current storage folder; an IOException is
		// caught and nothing is reported to the caller.
		try (FileOutputStream fos = DataStorage.getExamDataStorage().openFileOutput(context, fileName)) {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			oos.flush();
			oos.close();
		}catch (IOException ex){}
	}	

	/**
	 * aQuestionNum keys the stored selections, while aTopicNum and aTopicQuestionNum locate the
	 * question to check and the topic tally to update. The counters change only when correctness
	 * changes: a first answer adds one to correct or incorrect, a re-answer that goes from wrong
	 * to right moves one count from incorrect to correct (and the reverse for right to wrong), and
	 * a repeat with the same outcome changes nothing. The total Scores gets the same change, so it
	 * stays the sum of the topic tallies.
	 */
	public void setAnswersSelections(Context context, ArrayList<Boolean> aSelections, int aQuestionNum, int aTopicNum, int aTopicQuestionNum)  {		
		setCurrentQuestionNum(aQuestionNum);
		setCurrentTopicNum(aTopicNum);
		setCurrentTopicQuestionNum(aTopicQuestionNum);

		getAnswersSelectionsList().setSelections(aSelections,aQuestionNum, aTopicNum, aTopicQuestionNum);

		//>>calculeting scores statistics
		boolean questionIsCorrect = getQuestionsList().getTopic(aTopicNum).getQuestion(context, aTopicQuestionNum).checkSelections(aSelections);
		Scores topicScores = getScoresList().getScores(aTopicNum);
		if(topicScores.hasIsCorrect(aTopicQuestionNum)){
			// The earlier result must be read before setIsCorrect overwrites it, or the flip could
			// not be detected.
			boolean prevIsCorrect = topicScores.isCorrect(aTopicQuestionNum);
			topicScores.setIsCorrect(questionIsCorrect, aTopicQuestionNum);
			if(questionIsCorrect){
				if(!prevIsCorrect){
					topicScores.setCorrectAnswersCnt(topicScores.getCorrectAnswersCnt()+1);
					topicScores.setIncorrectAnswersCnt(topicScores.getIncorrectAnswersCnt()-1);
					getScoresList().getTotalScores().setCorrectAnswersCnt(getScoresList().getTotalScores().getCorrectAnswersCnt()+1);
					getScoresList().getTotalScores().setIncorrectAnswersCnt(getScoresList().getTotalScores().getIncorrectAnswersCnt()-1);
				}
			}else{
				if(prevIsCorrect){
					topicScores.setCorrectAnswersCnt(topicScores.getCorrectAnswersCnt()-1);
					topicScores.setIncorrectAnswersCnt(topicScores.getIncorrectAnswersCnt()+1);
					getScoresList().getTotalScores().setCorrectAnswersCnt(getScoresList().getTotalScores().getCorrectAnswersCnt()-1);
					getScoresList().getTotalScores().setIncorrectAnswersCnt(getScoresList().getTotalScores().getIncorrectAnswersCnt()+1);
				}
			}
		}else{
			topicScores.setIsCorrect(questionIsCorrect, aTopicQuestionNum);
			if(questionIsCorrect){
				topicScores.setCorrectAnswersCnt(topicScores.getCorrectAnswersCnt()+1);
				getScoresList().getTotalScores().setCorrectAnswersCnt(getScoresList().getTotalScores().getCorrectAnswersCnt()+1);
			}else{
				topicScores.setIncorrectAnswersCnt(topicScores.getIncorrectAnswersCnt()+1);
				getScoresList().getTotalScores().setIncorrectAnswersCnt(getScoresList().getTotalScores().getIncorrectAnswersCnt()+1);
			}
		}
		//<<calculeting scores statistics		
	}

	public AnswersSelectionsList getAnswersSelectionsList() {
		return answersSelectionsList;
	}

	protected void setAnswersSelectionsList(
			AnswersSelectionsList answersSelectionsList) {
		this.answersSelectionsList = answersSelectionsList;
	}

	public int getCurrentQuestionNum() {
		return currentQuestionNum;
	}

	public void setCurrentQuestionNum(int currentQuestionNum) {
		this.currentQuestionNum = currentQuestionNum;
	}

	public int getCurrentTopicNum() {
		return currentTopicNum;
	}

	public void setCurrentTopicNum(int currentTopicNum) {
		this.currentTopicNum = currentTopicNum;
	}

	public int getCurrentTopicQuestionNum() {
		return currentTopicQuestionNum;
	}

	public void setCurrentTopicQuestionNum( int currentTopicQuestionNum ) {
		this.currentTopicQuestionNum = currentTopicQuestionNum;
	}

	public long getExamTime() {
		return examTime;
	}

	public void setExamTime(long examTime) {
		this.examTime = examTime;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public EDQuestionsList getQuestionsList() {
		return questionsList;
	}

	protected void setQuestionsList(EDQuestionsList questionsList) {
		this.questionsList = questionsList;
	}

	public ScoresList getScoresList() {
		return scoresList;
	}

	public void setScoresList(ScoresList scoresList) {
		this.scoresList = scoresList;
	}
}
