/*
 * Checked exception for image library errors, carrying only a message.
 */
package com.bravirex;

public class AIDEException extends Exception {

	public AIDEException(String string) {
		super(string);
	}
}
