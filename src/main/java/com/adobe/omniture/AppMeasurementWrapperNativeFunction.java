/*
 * Native function callable from AIR that reads the device's ANDROID_ID settings value through the
 * context's activity and returns it wrapped as an FREObject string.
 */
package com.adobe.omniture;

import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class AppMeasurementWrapperNativeFunction implements FREFunction {


	@Override
	public FREObject call(FREContext context, FREObject[] params) {
		FREObject freObj = null;
		try {
			// If wrapping throws FREWrongThreadException, the trace is printed and null goes back
			// to the caller.
			String androidId = Settings.System.getString(context.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			freObj = FREObject.newObject(androidId);


		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return freObj;
	}
}
