/*
 * Receives either an error text or parsed credentials from AuthenticationServer.
 */
package ch.walter.authentication;

public interface AuthenticationServerDelegate {
	
	public void authenticationSeverErrorReceived(String errorMessage);
	
	public void userCredentialsReceived(UserCredentials userCredentials);

}
