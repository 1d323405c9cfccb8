package com.valmetec;

import com.facebook.soloader.SoLoader;
import com.valmetec.app.BaseApplication;

/**
 * The app's own BaseApplication, with the host's part under Robolectric: SoLoader has no native
 * library folder on the JVM, so it runs in test mode before Fresco starts.
 */
public class TestApp extends BaseApplication {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
