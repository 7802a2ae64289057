// Stand-in for AIR's Java API (com.adobe.fre): the entry point that AIR loads.
package com.adobe.fre;

public interface FREExtension {
	FREContext createContext(String contextType);

	void dispose();

	void initialize();
}
