/*
 * Holds one user's account data read from a UserCredentials XML element. The IsError attribute
 * decides which fields the constructor fills. On error only errorDescription is set, and e-mail,
 * password, user id, access time and examsList stay null. Otherwise those attributes are read with
 * "" for any that are missing, and each Exam child element becomes a UserCredentialsExam.
 */
package ch.walter.authentication;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserCredentials implements Serializable {
	
	private static final long serialVersionUID = 1L;

	protected boolean isError;
	
	protected String errorDescription;
	
	protected String eMail;
	protected String lastAccessTime;
	protected String password;
	protected String userId;
	
	protected ArrayList<UserCredentialsExam> examsList;
	
	public UserCredentials(Node userCredentialsNode) {
		
		NamedNodeMap userCredentialsAttributeMap = userCredentialsNode.getAttributes();
		
		// IsError is required: if it is absent, getNamedItem returns null and this line throws.
		// "TRUE" also counts, and any other value, such as "no", takes the success branch.
		isError = "true".equalsIgnoreCase(userCredentialsAttributeMap.getNamedItem("IsError").getNodeValue());
		
		if (this.isError) {
			
			// Data for user could not be loaded
			
			Node errorDescriptionAttribute = userCredentialsAttributeMap.getNamedItem("ErrorDescription");
			this.errorDescription = (errorDescriptionAttribute == null ? "" : errorDescriptionAttribute.getNodeValue());
			
		} else {
			
			// Data for user was loaded successfully
			
			Node eMailAttribute = userCredentialsAttributeMap.getNamedItem("e-mail");
			this.eMail = (eMailAttribute == null ? "" : eMailAttribute.getNodeValue());
			
			Node lastAccessTimeAttribute = userCredentialsAttributeMap.getNamedItem("LastAccessTime");
			this.lastAccessTime = (lastAccessTimeAttribute == null ? "" : lastAccessTimeAttribute.getNodeValue());
			
			Node passwordAttribute = userCredentialsAttributeMap.getNamedItem("Password");
			this.password = (passwordAttribute == null ? "" : passwordAttribute.getNodeValue());
	
			Node userIdAttribute = userCredentialsAttributeMap.getNamedItem("UserId");
			this.userId = (userIdAttribute == null ? "" : userIdAttribute.getNodeValue());
			
			this.examsList = new ArrayList<UserCredentialsExam>();
			
			NodeList children = userCredentialsNode.getChildNodes();
			// Only direct element children named Exam, in any letter case, are taken, in document
			// order; whitespace text nodes and deeper descendants are skipped.
			for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {
				Node childNode = children.item(childIndex);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					String nodeName = childNode.getNodeName();
					if (nodeName.equalsIgnoreCase("Exam")) {
						UserCredentialsExam exam = new UserCredentialsExam(childNode);
						this.examsList.add(exam);
					}
				}
			}
			
		}
		
	}

	public String geteMail() {
		return eMail;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	/**
	 * Null when isError is true, since the list is only created on the success branch.
	 */
	public ArrayList<UserCredentialsExam> getExamsList() {
		return examsList;
	}
	
	public boolean isError() {
		return this.isError;
	}

	public String getLastAccessTime() {
		return lastAccessTime;
	}

	public String getPassword() {
		return password;
	}

	public String getUserId() {
		return userId;
	}
	
}
