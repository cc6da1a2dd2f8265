package ch.walter.exam.util;

import android.util.Patterns;

/**
 * Checks the format of an e-mail address.
 */
public class EmailAddressValidator
{
	/**
	 * True when the whole string matches the platform's e-mail pattern, e.g. "name@host.ch". The
	 * empty string is invalid.
	 */
	public static boolean isValid(String emailAddress)
	{
		return Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
	}
}
