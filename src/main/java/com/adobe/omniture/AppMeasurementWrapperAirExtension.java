/*
 * AIR native extension entry point: every createContext call returns a new
 * AppMeasurementWrapperExtensionContext whatever type is asked for, while initialize and dispose
 * do nothing.
 */
package com.adobe.omniture;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AppMeasurementWrapperAirExtension implements FREExtension{

	public void initialize() {}


    public FREContext createContext(String contextType) {
        return new AppMeasurementWrapperExtensionContext();
    }


    public void dispose() {}
    
    public void finalize() {
		try {
			super.finalize();
		} catch (Throwable t) { };
	}
	
	
}
