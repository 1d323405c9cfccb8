package com.valmetec;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
