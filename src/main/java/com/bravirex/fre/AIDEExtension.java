/*
 * Native-extension entry point that maps a context name to a context wrapping the decoder or
 * encoder bridge class.
 */
package com.bravirex.fre;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * AIDEExtension
 */
public class AIDEExtension implements FREExtension {

	/**
	 * Constructor
	 */
	public AIDEExtension() {
	}
	
	public FREContext createContext(String name) {
		FREContext result = null;

		try {
			// Any other name, or a failure while building the context, yields null after the stack
			// trace is printed.
			if (name.equals("decoder")) {
				result = new AIDEContextGenerator("com.bravirex.fre.AIDEFREDecoder");
			} else if (name.equals("encoder")) {
				result = new AIDEContextGenerator("com.bravirex.fre.AIDEFREEncoder");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable t) {
		}
	}

	public void initialize() {
	}

	public void dispose() {
	}
}
