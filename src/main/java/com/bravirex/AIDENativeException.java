/*
 * Exception built from native error text: a numeric string becomes an error ID mapped to a
 * readable message, and any other text is kept as the message unchanged.
 */
package com.bravirex;

public class AIDENativeException extends AIDEException {

	int mError = -1;
	String mErrString = null;

	public AIDENativeException(String excString) {
		super(excString);
		try{
			mError = Integer.parseInt(excString);
			mErrString = getErrorString(mError);
		}catch(NumberFormatException nfe){
			mErrString = excString;
		}
	}

	/**
	 * IDs from 1 below the AIDENativeError count give that constant's name, e.g. 2 gives
	 * eAIDEErrorNotSupported; larger IDs give the number, and 0 or negatives a generic text.
	 */
	private String getErrorString(int errorID){
		if(errorID > 0 && (errorID < AIDENativeError.values().length)){
			return "Exception from the native code : " + AIDENativeError.values()[errorID].toString();
		}else if(errorID > 0){
			return "Exception from the native code : " + Integer.toString(errorID);
		}else{
			return "Unknown exception from the native code";
		}
	}
	
	public int getErrorID(){
		return mError;
	}
	
	/**
	 * Returns the mapped text, not the raw string passed to the superclass.
	 */
	public String getMessage(){
		return mErrString;
	}
}
