package ch.walter.exam.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides access to the data from the answers list of a question.
 */
public class EDAnswersList implements Serializable {

	/**
	 * Initializes a new instance of this class from a node of the XML document.
	 * @param node The list node.
	 */
	public EDAnswersList(Node node) {

		// Answer lists contain answers only
		NodeList nodeList;
		Node answerNode;

		nodeList = node.getChildNodes();
		// Only direct children are scanned, in document order, so getAnswer(0) is the first answer
		// element. The 1-based correct-answer numbers of a question refer to this order.
		for (int index = 0; index < nodeList.getLength(); index++) {
			
			answerNode = nodeList.item(index);
			
			// Process answer nodes only (the list may contain other objects)
			if (answerNode.getNodeType() == Node.ELEMENT_NODE && answerNode.getNodeName().equalsIgnoreCase("answer"))
				getAnswersList().add(new EDAnswer(answerNode));
		}
	}
	
	/**
	 * Gets an answer object from this list.
	 * @param index The index of the answer in this list.
	 * @return The answer object.
	 */
	public EDAnswer getAnswer(int index) { return getAnswersList().get(index); }
	/**
	 * Gets the number of answers in this list.
	 * @return The number of answers in this list.
	 */
	public int getCount() { return getAnswersList().size(); }

	protected ArrayList<EDAnswer> getAnswersList() {
		// Created on first use, so getCount returns 0 rather than failing when no answer element
		// was found.
		if (answersList == null) answersList = new ArrayList<EDAnswer>();
		return answersList;
	}
	/**
	 * Contains internally the answers.
	 */
	protected ArrayList<EDAnswer> answersList = null;
	
	private static final long serialVersionUID = 1L;
}
