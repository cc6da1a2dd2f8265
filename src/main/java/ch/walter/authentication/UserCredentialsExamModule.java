package ch.walter.authentication;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class UserCredentialsExamModule implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String name;
	
	protected String subscriptionCreation;
	
	protected String subscriptionLength;

	protected String subscriptionStart;
	
	public UserCredentialsExamModule(Node userCredentialsExamModuleNode) {
		
		NamedNodeMap userCredentialsExamModuleAttributeMap = userCredentialsExamModuleNode.getAttributes();
		
		Node nameAttribute = userCredentialsExamModuleAttributeMap.getNamedItem("Name");
		this.name = (nameAttribute == null ? "" : nameAttribute.getNodeValue());

		Node subscriptionCreationAttribute = userCredentialsExamModuleAttributeMap.getNamedItem("SubscriptionCreation");
		this.subscriptionCreation = (subscriptionCreationAttribute == null ? "" : subscriptionCreationAttribute.getNodeValue());

		Node subscriptionLengthAttribute = userCredentialsExamModuleAttributeMap.getNamedItem("SubscriptionLength");
		this.subscriptionLength = (subscriptionLengthAttribute == null ? "" : subscriptionLengthAttribute.getNodeValue());

		Node subscriptionStartAttribute = userCredentialsExamModuleAttributeMap.getNamedItem("SubscriptionStart");
		this.subscriptionStart = (subscriptionStartAttribute == null ? "" : subscriptionStartAttribute.getNodeValue());

	}
	
	/**
	 * Will return the date from which the user won't have access to the exam module anymore.
	 * @return The date from which the user won't have access to the exam module anymore.
	 */
	public String getExpirationDateString() {
		
		try {
			
			Date startDate = new SimpleDateFormat("yyyy/MM/dd").parse(this.subscriptionStart);
			
			long expirationLength = Long.parseLong(this.subscriptionLength) + 1; // The expiration day will be the day when the user has no more access, so we add 1 here!
			
			Date expirationDate = new Date(startDate.getTime() + expirationLength * 24 * 60 * 60 * 1000);
			
			return expirationDate.toLocaleString();
			
		} catch (Exception e) {
			
			return "";
			
		}
		
	}
	
	/**
	 * Will return true if the subscription to the exam module has expired.
	 * The method will return false if the user has not subscribed to the module yet.
	 * @return false if the user has not subscribed to the module yet or if the user still has access.
	 */
	public boolean isExpired() {
		
		if ("".equals(this.subscriptionStart)) {
			
			return false;
			
		} else {
		
			try {
				
				Date startDate = new SimpleDateFormat("yyyy/MM/dd").parse(this.subscriptionStart);
				long expirationLength = Long.parseLong(this.subscriptionLength) + 1; // The expiration day will be the day when the user has no more access, so we add 1 here!
				Date expirationDate = new Date(startDate.getTime() + expirationLength * 24 * 60 * 60 * 1000);
				
				Date currentDate = new Date();
				
				return currentDate.after(expirationDate);
				
			} catch (Exception e) {
				
				return true;
				
			}
		
		}
		
		
	}

	public String getName() {
		return name;
	}

	public String getSubscriptionCreation() {
		return subscriptionCreation;
	}

	public String getSubscriptionLength() {
		return subscriptionLength;
	}

	public String getSubscriptionStart() {
		return subscriptionStart;
	}
	
	public void setSubscriptionStart(String value) {
		this.subscriptionStart = value;
	}
	
}
