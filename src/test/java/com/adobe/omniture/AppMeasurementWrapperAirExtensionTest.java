package com.adobe.omniture;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppMeasurementWrapperAirExtensionTest {

	@Test
	public void getAndroidIdReturnsTheDevicesId() throws Exception {
		// Robolectric builds a working activity whose content resolver holds the settings.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A device answers System's android_id from Secure; Robolectric keeps them apart, so the
		// id is put where the function reads it.
		Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

		FREExtension extension = new AppMeasurementWrapperAirExtension();
		extension.initialize();
		FREContext context = extension.createContext("");
		// Set before the call: the id was stored through this activity's content resolver.
		context.setActivity(activity);

		// Called with no argument array; the answer is read back as a string.
		assertEquals("9774d56d682e549c",
				context.getFunctions().get("getAndroidId").call(context, null).getAsString());
	}
}
