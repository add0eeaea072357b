package com.bravirex.fre;

import com.bravirex.AIDENativeException;

/**
 * class  AIDEFRENativeException
 */
public class AIDEFRENativeException extends AIDENativeException {
	
	/**
	 * Constructs exception with message
	 * @param message Error message
	 */
	public AIDEFRENativeException(String message) {
		// Keeps the message of AIDENativeException.
		super(message);
	}

}
