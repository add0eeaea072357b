// Stand-in for the AIR runtime's Java API (com.adobe.fre): the runtime is not on these machines.
package com.adobe.fre;

/** A context's function, called with the caller's arguments. */
public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
