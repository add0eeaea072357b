// Stand-in for the AIR runtime's Java API (com.adobe.fre): the runtime is not on these machines.
package com.adobe.fre;

/** Thrown when an object is made or read off the runtime's thread. */
public class FREWrongThreadException extends Exception {
	public FREWrongThreadException() {
	}
}
