/*
 * Checked exception that OtpService raises when a verified user has no usable email.
 */
package com.galsalix.util;

public class UserNotFoundException extends Exception {

	public UserNotFoundException(String string) {
		super(string);
	}
	
}
