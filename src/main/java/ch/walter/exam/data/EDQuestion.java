package ch.walter.exam.data;

import android.content.Context;

import ch.walter.exam.util.DataStorage;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Provides access to the data from one question element. All other classes dealing with data use this class directly or 
 * indirectly.
 */
public class EDQuestion implements Serializable {

	/**
	 * Enumeration for the orientations of the questions images.
	 */
	public enum PictureOrientation { Portrait, Landscape };
	
	/**
	 * Reads one question element. The same node supplies both the attributes and the answer child
	 * elements.
	 */
	public EDQuestion(Node node) {
		
		asa = false;
		number = "";
		pictureFileName = "";
		pictureOrientation = PictureOrientation.Landscape;
		text = "";
		
		// Get the attributes
		NamedNodeMap attributeList;
		Node attribute;
		
		attributeList = node.getAttributes();

		// The asa flag of the question
		attribute = attributeList.getNamedItem("asa");
		// Only the exact value "1" sets the flag; "true", "yes" or a missing attribute give false.
		setAsa(attribute == null ? false : attribute.getNodeValue().equals("1"));

		// The number of the question
		attribute = attributeList.getNamedItem("number");
		setNumber(attribute == null ? "" : attribute.getNodeValue());
		
		// An image that goes with the question
		attribute = attributeList.getNamedItem("picture");
		setPictureFileName(attribute == null ? "" : attribute.getNodeValue());
		
		// The orientation of the Image
		attribute = attributeList.getNamedItem("pictureOrientation");
		if (attribute != null) {
			// A missing attribute keeps the Landscape default. Any value other than "landscape" in
			// any case, including a misspelling, gives Portrait.
			if (attribute.getNodeValue().equalsIgnoreCase("LANDSCAPE"))
				setPictureOrientation(PictureOrientation.Landscape);
			else
				setPictureOrientation(PictureOrientation.Portrait);
		}
		
		// The text describing the question
		attribute = attributeList.getNamedItem("text");
		setText(attribute == null ? "" : attribute.getNodeValue());
		
		// The list of correct answer(s)
		attribute = attributeList.getNamedItem("correctAnswers");
		if (attribute != null) {
			
			// Entries are 1-based answer numbers separated by commas, with spaces allowed: "1, 3"
			// gives [1, 3]. An empty entry, as in "1,,3", throws NumberFormatException. Entries
			// are stored in the given order, and checkSelections expects them ascending.
			String[] entries = attribute.getNodeValue().split(",");
			String t2 = entries[0];
			
			for (int index = 0; index < entries.length; index++) {
				getCorrectAnswersList().add(Integer.parseInt(entries[index].trim()));
			}
		}
		
		// Answer elements are read as direct children of this question node.
		setAnswersList(new EDAnswersList(node));
	}

	/**
	 * index is 0-based while the list is 1-based: index 2 matches the entry 3. Without correct
	 * answers this always returns false.
	 */
	public boolean checkAnswer(int index) {
		
		for (int counter = 0; counter < getCorrectAnswersList().size(); counter++) {
			if (getCorrectAnswersList().get(counter) == (index + 1)) return true;
		}
		return false;
	}

	/**
	 * Expects one selection per answer and a non-empty, ascending list of correct answers. Returns
	 * true only when exactly the correct answers are selected. With correct [2, 4] and five
	 * answers, [f, t, f, t, f] gives true. [f, t, t, t, f] fails at index 2, which lies before the
	 * next correct index 3.
	 */
	public boolean checkSelections(ArrayList<Boolean> answers) {
		
		int answerCount = getAnswersList().getCount();
		ArrayList<Integer> correctAnswers = getCorrectAnswersList();
		// Index of the next correct answer (starting with 0):
		int nextCorrectAnswerIndex = correctAnswers.get(0) - 1;
		int selectedCorrectAnswersCount = 0;
		
		// Go through the list of answers and see if the answers and the selections are equal
		for (int index = 0; index < answerCount; index++) {

			// Once all correct answers are matched, every remaining selection must be false.
			if (selectedCorrectAnswersCount >= correctAnswers.size()) {
				// All the selected correct answers have been found, now the selected must be false
				if (answers.get(index)) {
					return false;
				}
			}
			else {
				if (index < nextCorrectAnswerIndex) {
					// This answer is not correct, the selected must be false
					if (answers.get(index)) return false;
				} else {
					// The selected must be true for this correct answer
					if (!answers.get(index)) return false;
					else {
						selectedCorrectAnswersCount++;
						if (selectedCorrectAnswersCount < correctAnswers.size()) {
							// Converts the next 1-based entry to a 0-based index. The guard keeps
							// get from running past the list after the last match.
							nextCorrectAnswerIndex = correctAnswers.get(selectedCorrectAnswersCount) - 1;
						}
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * Verifies that this question really has an image associated.
	 * @param context The context of the application.
	 * @return True if this question has an image associated, otherwise false.
	 */
	public boolean hasPicture(Context context) {		
		
		if (pictureFileName == null) return false;
		if (pictureFileName.equals("")) return false;
		// Unlike EDAnswer.hasPicture, this also checks that the file exists in the exam data
		// storage.
		return DataStorage.getExamDataStorage().fileExists(context, pictureFileName);
	}
	

	/**
	 * Gets the answers list of this question.
	 * @return The answers list of this question.
	 */
	public EDAnswersList getAnswersList(){ return answersList; }
	/**
	 * Sets the answers list of this question.
	 * @param answersList The answers list of this question.
	 */
	protected void setAnswersList(EDAnswersList answersList) { this.answersList = answersList; }
	/**
	 * Contains the answers list of this question.
	 */
	protected EDAnswersList answersList = null;
	
	/**
	 * Gets the list of indices of the correct answers for this question. If more than one answer is correct, these steps must be undertaken to
	 * verify that only all right answers and no wrong ones have been selected:
	 * Start with the first answer.
	 * - If this answer is correct, is it selected?
	 *   Yes: Go on with the next answer.
	 *   No : Everything is just wrong.
	 * - If this answer is wrong, has it been selected?
	 *   Yes: Everything is just wrong.
	 *   No : Go on with the next answer.
	 * If the last answer has been handled without everything being wrong, you are finished.
	 * @return The list of indices of the correct answers for this question. Note that the first
	 * element of an answers list has the index 0 but the first element of the correct answers list has the index 1.
	 */
	public ArrayList<Integer> getCorrectAnswersList() {
		if (correctAnswersList == null) correctAnswersList = new ArrayList<Integer>();
		return correctAnswersList;
	}
	/**
	 * Contains the list of indices of the correct answers for this question. Note that the first
	 * element of an answers list has the index 0 but the first element of the correct answers list has the index 1.
	 */
	protected ArrayList<Integer> correctAnswersList = null;

	/**
	 * Gets the number of the question.
	 * @return The number of the question.
	 */
	public String getNumber() { return number; }
	/**
	 * Sets the number of the question.
	 * @param number The number of the question.
	 */
	public void setNumber(String number) { this.number = number; }
	/**
	 * Contains the number of the question.
	 */
	protected String number;

	/**
	 * Gets the name of the image of the question.
	 * @return The name of the image of the question.
	 */
	public String getPictureFileName() { return pictureFileName; }
	/**
	 * Sets the name of the image of the question.
	 * @param pictureFileName The name of the image of the question.
	 */
	protected void setPictureFileName(String pictureFileName) { this.pictureFileName = pictureFileName; }
	/**
	 * Contains the name of the image of the question.
	 */
	protected String pictureFileName;
	
	/**
	 * Gets the orientation of the image of the question.
	 * @return The orientation of the image of the question.
	 */
	public PictureOrientation getPictureOrientation() { return pictureOrientation; }
	/**
	 * Sets the orientation of the image of the question.
	 * @param pictureOrientation The orientation of the image of the question.
	 */
	protected void setPictureOrientation(PictureOrientation pictureOrientation) { this.pictureOrientation = pictureOrientation; }
	/**
	 * Contains the orientation of the image of the question.
	 */
	protected PictureOrientation pictureOrientation;
	
	/**
	 * Gets the text of the question.
	 * @return The text of the question.
	 */
	public String getText() { return text; }
	/**
	 * Sets the text of the question.
	 * @param text The text of the question.
	 */
	protected void setText(String text) { this.text = text; }
	/**
	 * Contains the text of the question.
	 */
	protected String text;
	
	/**
	 * Gets the asa flag of this question.
	 * @return True if the asa flag of this question is set, otherwise false.
	 */
	public boolean isAsa() { return asa; }
	/**
	 * Sets the asa flag of this question.
	 * @param asa True if the asa flag of this question is set, otherwise false.
	 */
	public void setAsa(boolean asa) { this.asa = asa; }
	/**
	 * Contains the data for asa.
	 */
	protected boolean asa;
	
	private static final long serialVersionUID = 1L;
}
