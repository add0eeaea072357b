// Stand-in for the AIR runtime's Java API (com.adobe.fre): the runtime is not on these machines.
package com.adobe.fre;

/** What the runtime loads from an extension: it initializes it, asks it for contexts and disposes it. */
public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
