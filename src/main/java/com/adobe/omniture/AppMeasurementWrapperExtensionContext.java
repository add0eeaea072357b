/*
 * Registers one AIR function, getAndroidId, backed by AppMeasurementWrapperNativeFunction, and
 * holds nothing that dispose would need to free.
 */
package com.adobe.omniture;

import java.util.HashMap;
import java.util.Map;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

/**
 * The measurement extension's context: its one function, "getAndroidId".
 */
public class AppMeasurementWrapperExtensionContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A fresh map is built on each call, and the runtime finds the function by this key, so
		// the string must match the name the caller uses.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("getAndroidId", new AppMeasurementWrapperNativeFunction());
		return functions;
	}

	@Override
	public void dispose() {}
}
