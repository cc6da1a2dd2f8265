/*
 * Holds one exam entry of a user's credentials, read from an Exam element. It reads the DeviceId,
 * Name and Version attributes with "" for any that are missing, and adds one
 * UserCredentialsExamModule per ExamModule child.
 */
package ch.walter.authentication;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserCredentialsExam implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String deviceId;

	protected String name;

	protected ArrayList<UserCredentialsExamModule> modulesList;
	
	protected String version;

	public UserCredentialsExam(Node userCredentialsExamNode) {
		
		NamedNodeMap userCredentialsExamAttributeMap = userCredentialsExamNode.getAttributes();
		
		Node deviceIdAttribute = userCredentialsExamAttributeMap.getNamedItem("DeviceId");
		this.deviceId = (deviceIdAttribute == null ? "" : deviceIdAttribute.getNodeValue());

		Node nameAttribute = userCredentialsExamAttributeMap.getNamedItem("Name");
		this.name = (nameAttribute == null ? "" : nameAttribute.getNodeValue());

		Node versionAttribute = userCredentialsExamAttributeMap.getNamedItem("Version");
		this.version = (versionAttribute == null ? "" : versionAttribute.getNodeValue());

		this.modulesList = new ArrayList<UserCredentialsExamModule>();
		
		// Only direct element children are checked and the name match ignores case, so examModule
		// also counts. Other elements are skipped, and the list stays empty, not null, when none
		// match.
		NodeList children = userCredentialsExamNode.getChildNodes();
		for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {
			Node childNode = children.item(childIndex);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = childNode.getNodeName();
				if (nodeName.equalsIgnoreCase("ExamModule")) {
					this.modulesList.add(new UserCredentialsExamModule(childNode));
				}
			}
		}
		
	}

	public ArrayList<UserCredentialsExamModule> getModulesList() {
		return modulesList;
	}

	public String getDeviceId() {
		return deviceId;
	}
	
	/**
	 * Changes only this object; nothing in this class sends the new value to the server.
	 */
	public void setDeviceId(String value) {
		this.deviceId = value;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	
}
