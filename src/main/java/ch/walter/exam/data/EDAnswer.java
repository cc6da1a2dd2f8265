package ch.walter.exam.data;

import java.io.Serializable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Provides access to the data from one answer element. All other classes on the data layer work with an instance of 
 * this class directly or indirectly.
 */
public class EDAnswer implements Serializable {

	/**
	 * Initializes a new instance of this class from a node of the XML document.
	 * @param node The node containing the data.
	 */
	public EDAnswer(Node node) {
		
		// Get the attributes
		NamedNodeMap attributeList;
		Node attribute;
		
		// Each attribute is optional; an absent one is stored as an empty string, so the getters
		// never return null for data read here.
		attributeList = node.getAttributes();

		// The text of the answer
		attribute = attributeList.getNamedItem("text");
		setText(attribute == null ? "" : attribute.getNodeValue());
		
		// The explanation why the answer is correct or incorrect
		attribute = attributeList.getNamedItem("explanation");
		setExplanation(attribute == null ? "" : attribute.getNodeValue());
		
		// An image that helps to understand the answer and/or the explanation
		attribute = attributeList.getNamedItem("picture");
		// An empty file name means the answer has no image; hasPicture tests for exactly this
		// value.
		setPictureFileName(attribute == null ? "" : attribute.getNodeValue());
	}
	
	/**
	 * Gets a value indicating whether this object contains an image or not.
	 * @return true is this object contains an image, otherwise false.
	 */
	public boolean hasPicture() {
		// Only the name is checked, not whether the file exists. A null passed to
		// setPictureFileName makes this throw a NullPointerException.
		if (getPictureFileName().equals("")) return false;
		else return true;
	}
	
	/**
	 * Gets the explanation for this answer.
	 * @return The explanation for this answer.
	 */
	public String getExplanation() { return explanation; }
	/**
	 * Sets the explanation for this answer.
	 * @param explanation The explanation for this answer.
	 */
	protected void setExplanation(String explanation) { this.explanation = explanation; }
	/**
	 * Contains the explanation for this answer.
	 */
	protected String explanation = "";
	
	/**
	 * Gets the text for this answer.
	 * @return the text for this answer.
	 */
	public String getText() { return text; }
	/**
	 * Sets the text for this answer.
	 * @param text The text for this answer.
	 */
	protected void setText(String text) { this.text = text; }
	/**
	 * Contains the text for this answer.
	 */
	protected String text = "";
	
	/**
	 * Gets the filename of the image for this answer.
	 * @return The filename of the image for this answer.
	 */
	public String getPictureFileName() { return pictureFileName; }
	/**
	 * Sets the filename of the image for this answer.
	 * @param pictureFileName The filename of the image for this answer.
	 */
	public void setPictureFileName(String pictureFileName) { this.pictureFileName = pictureFileName; }
	/**
	 * Contains the filename of the image for this answer.
	 */
	protected String pictureFileName = "";
	
	private static final long serialVersionUID = 1L;
}
