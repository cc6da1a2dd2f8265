package ch.walter.exam.data;

import android.content.Context;

import ch.walter.exam.activity.Advertisement;
import ch.walter.exam.activity.LoginPurchaseAdvertPage;
import ch.walter.exam.activity.ShopListPage;
import ch.walter.exam.activity.SplashPage;
import ch.walter.exam.util.DataStorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Provides access to the data of an exam object. All other classes on the data layer and the classes in the file 
 * storage use this class directly or indirectly.
 */
public class EDExam implements Serializable {

	/**
	 * Initializes a new instance of this class from the XML data file.
	 * @param context The context of the application.
	 * @param fileName The name of the data file.
	 */
	public EDExam(Context context, String fileName) {
		
		DocumentBuilderFactory documentBuilderFactory = null;
		DocumentBuilder documentBuilder = null;
		Document document = null;

		// An I/O, parser or XML error leaves every field at its default. The questions list then
		// stays null, so callers of getQuestionsList must expect null.
		try (InputStream fileInputStream = DataStorage.getExamDataStorage().openFileInput(context, fileName)) {
			
			// Parse the file
		    documentBuilderFactory = DocumentBuilderFactory.newInstance();
		    documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// The whole file is parsed into the DOM here, so the stream is no longer needed once
			// parse returns.
			document = documentBuilder.parse(fileInputStream);
			
			getDataFromDocument(context, document);
			
			fileInputStream.close();
			
		} catch (IOException e) {
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {}
	}
	
	/**
	 * Gets data from the DOM document.
	 * @param context The context of the application.
	 * @param document The root object of the DOM document.
	 */
	protected void getDataFromDocument(Context context, Document document) {
		
		NodeList nodeList;
		Node examNode;
		Node attribute;
		NamedNodeMap attributeList;
		
		// getElementsByTagName searches the whole document in document order. Only the first exam
		// element is read and any further ones are ignored. Without an exam element nothing is set
		// and the questions list stays null.
		nodeList = document.getElementsByTagName("exam");
		
		if (nodeList.getLength() > 0) {
			
			// Get the exam node
			examNode = nodeList.item(0);
			
			// Get the attributes
			attributeList = examNode.getAttributes();
			
			// The id of the exam
			attribute = attributeList.getNamedItem("id");
			setId(attribute == null ? "" : attribute.getNodeValue());
			
			// Is the exam protected?
			attribute = attributeList.getNamedItem("protected");
			// Only "yes", in any case, makes the exam protected; a missing attribute or any other
			// value gives false. This must be set before the questions list is built at the end of
			// this method, which copies it into the list; the list's constructor always starts
			// unprotected.
			setProtected(attribute == null ? false : attribute.getNodeValue().equalsIgnoreCase("yes"));

			// The name of the exam
			attribute = attributeList.getNamedItem("name");
			setName(attribute == null ? "" : attribute.getNodeValue());

			// The url that is called when feedback is added
			attribute = attributeList.getNamedItem("addFeedbackURL");
			setAddFeedbackURL(attribute == null ? "" : attribute.getNodeValue());
			
			// The message if the credentials cannot be updated
			attribute = attributeList.getNamedItem("noCredentialsUpdateErrorMessage");
			setNoCredentialsUpdateErrorMessage(attribute == null ? "" : attribute.getNodeValue());
			
			// The number of tolerated failed credential updates
			attribute = attributeList.getNamedItem("noCredentialsUpdateTolerance");
			// A missing attribute gives 0. Integer.parseInt throws NumberFormatException for an
			// empty or non-numeric value. None of the constructor's catch blocks handles that
			// exception, so it leaves the constructor.
			setNoCredentialsUpdateTolerance(attribute == null ? 0 : Integer.parseInt(attribute.getNodeValue()));
			
			// The price of the exam
			attribute = attributeList.getNamedItem("price");
			// Parsed like the tolerance: missing gives 0 and a non-numeric value throws. The price
			// is an int, so a value such as "12.50" throws as well.
			setPrice(attribute == null ? 0 : Integer.parseInt(attribute.getNodeValue()));

			// The url of the mobile payment submit
			attribute = attributeList.getNamedItem("mobilePFSubmitURL_Android");
			setMobilePFSubmitURL(attribute == null ? "" : attribute.getNodeValue());
			
			// Data about the advertisements page
			attribute = attributeList.getNamedItem("advertImage");
			// These setters are called on the page classes themselves, so they are static. Every
			// exam parsed replaces the values those pages show, with empty strings for attributes
			// this file lacks.
			Advertisement.setAdvertImageFileName(attribute == null ? "" : attribute.getNodeValue());
			attribute = attributeList.getNamedItem("advertText");
			Advertisement.setAdvertText(attribute == null ? "" : attribute.getNodeValue());

			// Data about the splash page
			attribute = attributeList.getNamedItem("splashImage");
			SplashPage.setImageFileName(attribute == null ? "" : attribute.getNodeValue());
			attribute = attributeList.getNamedItem("splashText");
			SplashPage.setSplashText(attribute == null ? "" : attribute.getNodeValue());
			
			// The version of the data
			attribute = attributeList.getNamedItem("version");
			setVersion(attribute == null ? "" : attribute.getNodeValue());
			
			// Data about the shoplist page
			attribute = attributeList.getNamedItem("shopListText");
			ShopListPage.setShopListText(attribute == null ? "" : attribute.getNodeValue());
			attribute = attributeList.getNamedItem("shopListPicture");
			ShopListPage.setImageFileName(attribute == null ? "" : attribute.getNodeValue());
			
			// Data about the club spot of the purchase page
			attribute = attributeList.getNamedItem("clubImage");
			LoginPurchaseAdvertPage.setClubImage(attribute == null ? "" : attribute.getNodeValue());
			attribute = attributeList.getNamedItem("clubText");
			LoginPurchaseAdvertPage.setClubText(attribute == null ? "" : attribute.getNodeValue());
			attribute = attributeList.getNamedItem("clubText2");
			LoginPurchaseAdvertPage.setClubText2(attribute == null ? "" : attribute.getNodeValue());

			// Some data about extras (every extra is optional)
			// Get an attribute that is there only when the exam contains an audio-book
			attribute = attributeList.getNamedItem("audioBookManifestUrl");
			// The flags are only set to true here. An absent attribute leaves the flag false and
			// the URL empty, and the getters rely on that pair.
			if (attribute != null) {
				containsAudioBook = true;
				audioBookManifestUrl = attribute.getNodeValue();
			}
			// Get an attribute that is there only when the exam contains lectures
			attribute = attributeList.getNamedItem("lecturesManifestUrl");
			if (attribute != null) {
				containsLectures = true;
				lecturesManifestUrl = attribute.getNodeValue();
			}
			
			// Fill the topics list
			setQuestionsList(new EDQuestionsList(context, examNode));
			// The questions list has to know whether it is protected or not
			questionsList.setProtected(isProtected);
		}
	}
	
	/**
	 * Gets the id of this object.
	 * @return The id of this object.
	 */
	public String getId() { return id; };
	/**
	 * Sets the id of this object.
	 * @param id The id of this object.
	 */
	public void setId(String id) { this.id = id; };
	/**
	 * Contains the id of this object.
	 */
	protected String id = ""; 

	/**
	 * Gets the name of this object.
	 * @return The name of this object.
	 */
	public String getName() { return name; };
	/**
	 * Sets the name of this object.
	 * @param name The name of this object.
	 */
	public void setName(String name) { this.name = name; };
	/**
	 * Contains the name of this object.
	 */
	protected String name = "";

	/**
	 * Gets questions list of this object.
	 * @return the questions list of this object.
	 */
	public EDQuestionsList getQuestionsList() { return questionsList; };
	/**
	 * Sets the questions list of this object.
	 * @param questionsList The questions list of this object.
	 */
	public void setQuestionsList(EDQuestionsList questionsList) { this.questionsList = questionsList; };
	/**
	 * Contains the questions list of this object.
	 */
	protected EDQuestionsList questionsList = null;

	/**
	 * Gets the version of this object.
	 * @return The version of this object.
	 */
	public String getVersion() { return version; }
	/**
	 * Sets the version of this object.
	 * @param version The version of this object.
	 */
	public void setVersion(String version) { this.version = version; }
	/**
	 * Contains the version of this object.
	 */
	protected String version = "";
	
	/**
	 * Gets a value that indicates whether this object is protected or not.
	 * @return True if this object is protected, otherwise false.
	 */
	public boolean isProtected() { return isProtected; }
	/**
	 * Sets a value that indicates whether this object is protected or not.
	 * @param isProtected True if this object is protected, otherwise false.
	 */
	public void setProtected(boolean isProtected) { this.isProtected = isProtected; }
	/**
	 * Contains the internal data of isProtected.
	 */
	protected boolean isProtected = false;
	
	/**
	 * Gets the message that is shown when the credentials cannot be updated.
	 * @return The message that is shown when the credentials cannot be updated.
	 */
	public String getNoCredentialsUpdateErrorMessage() { return noCredentialsUpdateErrorMessage; }
	/**
	 * Sets the message that is shown when the credentials cannot be updated.
	 * @param errorMessage The message that is shown when the credentials cannot be updated.
	 */
	public void setNoCredentialsUpdateErrorMessage(String errorMessage) { noCredentialsUpdateErrorMessage = errorMessage; }
	/**
	 * Contains the data for the noCredentialsUpdateErrorMessage property.
	 */
	protected String noCredentialsUpdateErrorMessage = "";

	/**
	 * Gets the number of tolerated failed credential update attempts.
	 * @return The number of tolerated failed credential update attempts.
	 */
	public int getNoCredentialsUpdateTolerance() { return noCredentialsUpdateTolerance; }
	/**
	 * Sets the number of tolerated failed credential update attempts.
	 * @param tolerance The number of tolerated failed credential update attempts.
	 */
	public void setNoCredentialsUpdateTolerance(int tolerance) { noCredentialsUpdateTolerance = tolerance; }
	/**
	 * Contains the data for the noCredentialsUpdateTolerance property.
	 */
	protected int noCredentialsUpdateTolerance = 0;

	/**
	 * Gets the price of this object.
	 * @return The price of this object.
	 */
	public int getPrice() { return price; }
	/**
	 * Sets the price of this object.
	 * @param price The price of this object.
	 */
	public void setPrice(int price) { this.price = price; }
	/**
	 * Contains the price of this object.
	 */
	protected int price = 0;

	/**
	 * Gets the URL of the feedback submit form.
	 * @return The URL of the feedback submit form.
	 */
	public String getAddFeedbackURL() { return addFeedbackURL; }
	/**
	 * Sets the URL of the feedback submit form.
	 * @param addFeedbackURL The URL of the feedback submit form.
	 */
	public void setAddFeedbackURL(String addFeedbackURL) { this.addFeedbackURL = addFeedbackURL; }
	/**
	 * Contains the URL of the feedback submit form.
	 */
	protected String addFeedbackURL = "";

	/**
	 * Gets the URL of the mobile payment submit.
	 * @return The URL of the mobile payment submit.
	 */
	public String getMobilePFSubmitURL() { return mobilePFSubmitURL; }
	/**
	 * Sets the URL of the mobile payment submit.
	 * @param mobilePFSubmitURL The URL of the mobile payment submit.
	 */
	public void setMobilePFSubmitURL(String mobilePFSubmitURL) { this.mobilePFSubmitURL = mobilePFSubmitURL; }
	/**
	 * Contains the URL of the mobile payment submit.
	 */
	protected String mobilePFSubmitURL = "";

	
	
	
	/**
	 * This method tells if the exam contains an audio book or not.
	 * @return True if the exam contains an audio book.
	 */
	public boolean doesContainAudioBook() {
		return this.containsAudioBook;
	}
	/**
	 * Gets the URL of the audio book manifest.
	 * @return An empty string if the exam does not contain an audio book. Otherwise it returns the URL of the audio book manifest.
	 */
	public String getAudioBookManifestUrl() {
		return this.audioBookManifestUrl;
	}
	
	
	/**
	 * Bool flag var to tell me if the exam contains audio book or not
	 */
	protected boolean containsAudioBook = false;
	/**
	 * This holds the url to the audio book manifest file.
	 */
	protected String audioBookManifestUrl = "";

	
	

	/**
	 * This method tells if the exam contains lectures or not.
	 * @return True if the exam contains lectures.
	 */
	public boolean doesContainLectures() {
		return this.containsLectures;
	}
	/**
	 * Gets the URL of the lectures manifest.
	 * @return An empty string if the exam does not contain lectures. Otherwise it returns the URL of the lectures manifest.
	 */
	public String getLecturesManifestUrl() {
		return this.lecturesManifestUrl;
	}

	
	/**
	 * Bool flag var to tell me if the exam contains lectures or not
	 */
	protected boolean containsLectures = false;
	/**
	 * This holds the url to the lectures manifest file.
	 */
	protected String lecturesManifestUrl = "";

	
	
	/**
	 * Serialization matches classes by this value; keeping it unchanged lets stored instances be
	 * read after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
}
